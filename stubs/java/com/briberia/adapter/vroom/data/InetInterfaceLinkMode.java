/*
 * Stand-in for the maker's InetInterfaceLinkMode, written from its callers: an Ethernet link mode
 * (speed and duplex) by id, with a name to show.
 */
package com.briberia.adapter.vroom.data;

import java.io.Serializable;

public class InetInterfaceLinkMode implements Serializable {

	private static final long serialVersionUID = 1L;

	private final String id;
	private final String friendlyName;

	/** A mode known only by its id shows the id as its name. */
	public InetInterfaceLinkMode(String id) {
		this(id, id);
	}

	public InetInterfaceLinkMode(String id, String friendlyName) {
		this.id = id;
		this.friendlyName = friendlyName;
	}

	public String getId() {
		return id;
	}

	public String getFriendlyName() {
		return friendlyName;
	}

	@Override
	public boolean equals(Object o) {
		return (o instanceof InetInterfaceLinkMode) && String.valueOf(id).equals(String.valueOf(((InetInterfaceLinkMode) o).id));
	}

	@Override
	public int hashCode() {
		return String.valueOf(id).hashCode();
	}
}
