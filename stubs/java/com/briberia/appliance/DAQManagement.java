/*
 * Stand-in for the frame's data acquisition MBean (DAQManagementMBean), part of the appliance
 * stand-in: equipment snapshots from the Equipment, card resets that take a card away for about
 * five seconds, and copies of the shared-memory buffer file.
 */
package com.briberia.appliance;

import com.briberia.commons.lang.NativeInfo;
import com.briberia.monako.daq.spi.DAQManagementMBean;
import com.briberia.monako.sam.snapshot.SnapEquipment;
import com.briberia.monako.sam.snapshot.SnapSlot;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;

public class DAQManagement implements DAQManagementMBean {

	/** Hard slot id that stands for the whole virtual frame. */
	public static final int VIRTUAL_FRAME_HARD_ID = 10;
	static final long RESET_MILLIS = 5000;

	private final Equipment equipment;
	private final File sharedMemory;

	public DAQManagement(Equipment equipment, File sharedMemory) {
		this.equipment = equipment;
		this.sharedMemory = sharedMemory;
	}

	@Override
	public String getFrameType() {
		return NativeInfo.getFrameModelId();
	}

	@Override
	public SnapEquipment snapEquipment(boolean loadCards) {
		return equipment.snapEquipment(loadCards);
	}

	@Override
	public SnapSlot updateSnapSlot(SnapSlot slot) {
		return equipment.updateSnapSlot(slot);
	}

	@Override
	public String snapEquipmentString() {
		return equipment.layout();
	}

	@Override
	public void resetCard(final int hardSlotID) {
		int count;
		if (hardSlotID == VIRTUAL_FRAME_HARD_ID) {
			count = equipment.takeAway(slot -> slot.virtual, RESET_MILLIS, "virtual frame reset");
		} else {
			count = equipment.takeAway(slot -> !slot.virtual && slot.hardId == hardSlotID, RESET_MILLIS, "card reset");
		}
		if (count == 0) {
			throw new IllegalArgumentException("No slot with hard slot id " + hardSlotID);
		}
	}

	@Override
	public void snapByteBuffer(String file) throws IOException {
		snapByteBuffer(file, 1);
	}

	@Override
	public void snapByteBuffer(String file, int count) throws IOException {
		if (!sharedMemory.isFile()) {
			throw new IOException("No shared memory buffer at " + sharedMemory);
		}
		for (int i = 0; i < count; i++) {
			Files.copy(sharedMemory.toPath(), new File(file + "." + i).toPath(), StandardCopyOption.REPLACE_EXISTING);
		}
		Appliance.event("shared memory: " + count + " dump(s) to " + file + ".*");
	}
}
