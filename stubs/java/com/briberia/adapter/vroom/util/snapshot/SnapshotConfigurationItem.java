/*
 * Stand-in for the maker's SnapshotConfigurationItem, written from its callers: one named setting
 * of the system snapshot.
 */
package com.briberia.adapter.vroom.util.snapshot;

import java.io.Serializable;

public class SnapshotConfigurationItem implements Serializable {

	private static final long serialVersionUID = 1L;

	private final String value;

	public SnapshotConfigurationItem(String value) {
		this.value = value;
	}

	public String getValue() {
		return value;
	}
}
