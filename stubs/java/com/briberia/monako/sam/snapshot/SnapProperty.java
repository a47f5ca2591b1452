/*
 * Stand-in for the maker's SnapProperty, written from its callers: a property of a card and its value.
 * GWT client code, serializable for GWT RPC and JMX.
 */
package com.briberia.monako.sam.snapshot;

public class SnapProperty extends Snap {

	private static final long serialVersionUID = 1L;

	private String value;

	private SnapProperty() {
	}

	public SnapProperty(String description, String uri, String value) {
		super(description, uri);
		this.value = value;
	}

	public String getValue() {
		return value;
	}
}
