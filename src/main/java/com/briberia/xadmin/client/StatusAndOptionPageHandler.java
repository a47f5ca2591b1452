/*
 * Shows equipment status as a table. It fetches an equipment snapshot from StatusService, puts one
 * FramePanel per frame in column 0, and fills each frame panel with an inner table holding one
 * SlotPanel per slot. Every slot panel is also kept in a list so that updateMasterSlot can mark
 * the master slot once the server reports it. initData clears the table and the list first, so
 * loading the page again rebuilds it instead of adding to it.
 */
package com.briberia.xadmin.client;

import com.google.gwt.core.client.GWT;
import com.google.gwt.user.client.rpc.AsyncCallback;
import com.google.gwt.user.client.rpc.ServiceDefTarget;
import com.google.gwt.user.client.ui.FlexTable;
import com.google.gwt.user.client.ui.HasVerticalAlignment;
import com.google.gwt.user.client.ui.Widget;
import com.gwtext.client.widgets.MessageBox;
import com.briberia.monako.sam.snapshot.SnapEquipment;
import com.briberia.monako.sam.snapshot.SnapFrame;
import com.briberia.monako.sam.snapshot.SnapSlot;
import com.briberia.xadmin.client.statusoption.FramePanel;
import com.briberia.xadmin.client.statusoption.SlotPanel;
import com.briberia.xadmin.client.statusoption.StatusService;
import com.briberia.xadmin.client.statusoption.StatusServiceAsync;

import java.util.ArrayList;
import java.util.List;

public class StatusAndOptionPageHandler extends FlexTable implements PageHandler {
	
	public static final int WIDTH = 600;
	
	/**
	 * The service proxy comes from deferred binding, and the same object is cast to
	 * ServiceDefTarget so its URL can be set.
	 */
	private final StatusServiceAsync service = GWT.create(StatusService.class);
	private final ServiceDefTarget endpoint = (ServiceDefTarget) service;
	
	/**
	 * Holds every slot panel across all frames; it must stay in step with the table's contents.
	 */
	private final List<SlotPanel> slots = new ArrayList<SlotPanel>();
	
	public StatusAndOptionPageHandler() {
		super();
		// The entry point is the module base URL followed by "StatusService".
		endpoint.setServiceEntryPoint(GWT.getModuleBaseURL() + "StatusService");
	}

	@Override
	public String getPageName() {
		return "Status";
	}

	@Override
	public Widget getMainPanel() {
		return this;
	}

	@Override
	public void clear() {
		// Clearing the list together with the widgets keeps updateMasterSlot from reaching panels
		// that are no longer shown.
		super.clear();
		slots.clear();
	}

	@Override
	public void initData(final PageLoadingCallback loadingCallback) {
		clear();
		service.getSnapEquipment(new AsyncCallback<SnapEquipment>() {
			@Override
			public void onSuccess(SnapEquipment equipment) {
				// Each frame takes one row: frame 0 goes in row 0, frame 1 in row 1, and so on.
				int frameNo = 0;
				List<SnapFrame> frames = equipment.getFrames();
				for (SnapFrame frame : frames) {
					FramePanel framePanel = new FramePanel(StatusAndOptionPageHandler.this, frame);
					setWidget(frameNo, 0, framePanel);
					getCellFormatter().setVerticalAlignment(frameNo, 0, HasVerticalAlignment.ALIGN_TOP);
					frameNo++;
					
					FlexTable innerPanel = new FlexTable();
					innerPanel.setWidth(WIDTH + "px");
					innerPanel.setCellPadding(0);
					innerPanel.setCellSpacing(0);
					framePanel.add(innerPanel);
					
					int slotNo = 0;
					// This local variable shadows the field, which is why the next lines reach the
					// field through the qualified this.
					List<SnapSlot> slots = frame.getSlots();
					for (SnapSlot slot : slots) {
						// A progress message is sent for each slot as its panel is built.
						loadingCallback.pageLoadingStatusChanged("Loading " + slot.getFriendlyName() + "...");
						SlotPanel slotPanel = new SlotPanel(StatusAndOptionPageHandler.this, framePanel, slot);
						StatusAndOptionPageHandler.this.slots.add(slotPanel);
						innerPanel.setWidget(slotNo, 0, slotPanel);
						innerPanel.getCellFormatter().setVerticalAlignment(slotNo, 0, HasVerticalAlignment.ALIGN_TOP);
						slotNo++;
					}
					framePanel.expand();
					framePanel.doLayout();
				}
				// Asked once the slot panels are built, so its reply finds them all.
				updateMasterSlot();
				loadingCallback.pageLoadingCompleted();
			}
	
			@Override
			public void onFailure(Throwable e) {
				// Completion is reported before the alert so that the loading state ends even when
				// the snapshot fails.
				loadingCallback.pageLoadingCompleted();
				String msg = "Could not load status and option page";
				GWT.log(msg, e);
				MessageBox.alert(msg);
			}
		});
	}

	public void updateMasterSlot() {
		service.getMasterSlot(new AsyncCallback<Integer>() {
			@Override
			public void onSuccess(Integer masterSlotID) {
				// Every panel is set, not just the match: with master 3, only the panel whose
				// logical ID is 3 gets true, and an ID that matches no panel clears them all.
				for (SlotPanel slot : slots) {
					slot.setMaster(slot.getLogicalSlotID() == masterSlotID.intValue());
				}
			}
	
			@Override
			public void onFailure(Throwable e) {
				// On failure the master flags are left as they were, and the error is only logged.
				GWT.log("Could not get master slot.", e);
			}
		});
	}
}
