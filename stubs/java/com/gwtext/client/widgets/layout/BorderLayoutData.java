// Stand-in for gwt-ext's BorderLayoutData, written from the callers: the region of a child of a
// BorderLayout panel and, for west/east, whether a splitter lets the user drag its width between
// minSize and maxSize.
package com.gwtext.client.widgets.layout;

import com.gwtext.client.core.RegionPosition;

public class BorderLayoutData {
	private final RegionPosition region;
	private boolean split;
	private int minSize = 50;
	private int maxSize = 500;

	public BorderLayoutData(RegionPosition region) {
		this.region = region;
	}

	public RegionPosition getRegion() {
		return region;
	}

	public void setSplit(boolean split) {
		this.split = split;
	}

	public boolean getSplit() {
		return split;
	}

	public void setMinSize(int minSize) {
		this.minSize = minSize;
	}

	public int getMinSize() {
		return minSize;
	}

	public void setMaxSize(int maxSize) {
		this.maxSize = maxSize;
	}

	public int getMaxSize() {
		return maxSize;
	}
}
