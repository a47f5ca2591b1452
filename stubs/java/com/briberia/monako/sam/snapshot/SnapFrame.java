/*
 * Stand-in for the maker's SnapFrame, written from its callers: a frame and its slots.
 * GWT client code, serializable for GWT RPC and JMX.
 */
package com.briberia.monako.sam.snapshot;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class SnapFrame implements Serializable {

	private static final long serialVersionUID = 1L;

	private String friendlyName;
	private ArrayList<SnapSlot> slots = new ArrayList<SnapSlot>();

	private SnapFrame() {
	}

	public SnapFrame(String friendlyName) {
		this.friendlyName = friendlyName;
	}

	public String getFriendlyName() {
		return friendlyName;
	}

	public List<SnapSlot> getSlots() {
		return slots;
	}
}
