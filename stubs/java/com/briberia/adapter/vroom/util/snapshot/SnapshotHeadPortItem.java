/*
 * Stand-in for the maker's SnapshotHeadPortItem, written from its callers: the JMX port of one
 * output head.
 */
package com.briberia.adapter.vroom.util.snapshot;

import java.io.Serializable;

public class SnapshotHeadPortItem implements Serializable {

	private static final long serialVersionUID = 1L;

	private final String port;

	public SnapshotHeadPortItem(String port) {
		this.port = port;
	}

	public String getPort() {
		return port;
	}
}
