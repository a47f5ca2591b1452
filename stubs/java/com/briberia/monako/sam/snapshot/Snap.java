/*
 * Stand-in for the maker's Snap, written from its callers: an item of the equipment snapshot, with its description and URI.
 * GWT client code, serializable for GWT RPC and JMX.
 */
package com.briberia.monako.sam.snapshot;

import java.io.Serializable;

public abstract class Snap implements Serializable {

	private static final long serialVersionUID = 1L;

	private String description;
	private String uri;

	protected Snap() {
	}

	protected Snap(String description, String uri) {
		this.description = description;
		this.uri = uri;
	}

	public String getDescription() {
		return description;
	}

	public String getURI() {
		return uri;
	}
}
