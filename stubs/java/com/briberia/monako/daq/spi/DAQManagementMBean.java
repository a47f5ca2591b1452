/*
 * Stand-in for the maker's DAQManagementMBean, written from its callers: data acquisition of the
 * frame (equipment snapshot, card reset, shared-memory dumps).
 */
package com.briberia.monako.daq.spi;

import com.briberia.monako.sam.snapshot.SnapEquipment;
import com.briberia.monako.sam.snapshot.SnapSlot;

import java.io.IOException;

public interface DAQManagementMBean {

	String MBEAN_NAME = "com.briberia.monako:type=DAQManagement";

	/** The frame model id. */
	String getFrameType();

	SnapEquipment snapEquipment(boolean loadCards);

	/** The slot as it is now, with its card if one is seated. */
	SnapSlot updateSnapSlot(SnapSlot slot);

	String snapEquipmentString();

	void resetCard(int hardSlotID);

	/** Writes the shared buffer to file + ".0". */
	void snapByteBuffer(String file) throws IOException;

	/** Writes count dumps of the shared buffer to file + ".0" to file + "." + (count - 1). */
	void snapByteBuffer(String file, int count) throws IOException;
}
