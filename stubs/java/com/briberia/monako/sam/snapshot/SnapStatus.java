/*
 * Stand-in for the maker's SnapStatus, written from its callers: a status of a card and its state (normal, warning, error, disabled, ...).
 * GWT client code, serializable for GWT RPC and JMX.
 */
package com.briberia.monako.sam.snapshot;

public class SnapStatus extends Snap {

	private static final long serialVersionUID = 1L;

	private String stateName;

	private SnapStatus() {
	}

	public SnapStatus(String description, String uri, String stateName) {
		super(description, uri);
		this.stateName = stateName;
	}

	public String getStateName() {
		return stateName;
	}
}
