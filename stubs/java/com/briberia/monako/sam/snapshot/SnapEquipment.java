/*
 * Stand-in for the maker's SnapEquipment, written from its callers: the frames of the equipment.
 * GWT client code, serializable for GWT RPC and JMX.
 */
package com.briberia.monako.sam.snapshot;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class SnapEquipment implements Serializable {

	private static final long serialVersionUID = 1L;

	private ArrayList<SnapFrame> frames = new ArrayList<SnapFrame>();

	public List<SnapFrame> getFrames() {
		return frames;
	}
}
