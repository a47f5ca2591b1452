/*
 * Stand-in for the maker's SnapSlot, written from its callers: a slot of a frame, physical or virtual, and the card seated in it (null when empty or not loaded).
 * GWT client code, serializable for GWT RPC and JMX.
 */
package com.briberia.monako.sam.snapshot;

import java.io.Serializable;

public class SnapSlot implements Serializable {

	private static final long serialVersionUID = 1L;

	private String friendlyName;
	private boolean virtual;
	private int logicalSlotID;
	private int hardSlotID;
	private SnapCard card;

	private SnapSlot() {
	}

	public SnapSlot(String friendlyName, boolean virtual, int logicalSlotID, int hardSlotID) {
		this.friendlyName = friendlyName;
		this.virtual = virtual;
		this.logicalSlotID = logicalSlotID;
		this.hardSlotID = hardSlotID;
	}

	public String getFriendlyName() {
		return friendlyName;
	}

	public boolean isVirtual() {
		return virtual;
	}

	public int getLogicalSlotID() {
		return logicalSlotID;
	}

	public int getHardSlotID() {
		return hardSlotID;
	}

	public SnapCard getCard() {
		return card;
	}

	public void setCard(SnapCard card) {
		this.card = card;
	}
}
