// Stand-in for gwt-ext's RegionPosition, written from the callers: the regions of a BorderLayout.
package com.gwtext.client.core;

public class RegionPosition {
	public static final RegionPosition NORTH = new RegionPosition();
	public static final RegionPosition WEST = new RegionPosition();
	public static final RegionPosition CENTER = new RegionPosition();
	public static final RegionPosition EAST = new RegionPosition();

	private RegionPosition() {
	}
}
