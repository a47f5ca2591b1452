/*
 * Stand-in for the maker's SnapOption, written from its callers: a licensed option of a card, on or off, with or without a key.
 * GWT client code, serializable for GWT RPC and JMX.
 */
package com.briberia.monako.sam.snapshot;

public class SnapOption extends Snap {

	private static final long serialVersionUID = 1L;

	private boolean keyRequired;
	private boolean enabled;

	private SnapOption() {
	}

	public SnapOption(String description, String uri, boolean keyRequired, boolean enabled) {
		super(description, uri);
		this.keyRequired = keyRequired;
		this.enabled = enabled;
	}

	public boolean isKeyRequired() {
		return keyRequired;
	}

	public boolean isEnabled() {
		return enabled;
	}

	public void setEnabled(boolean enabled) {
		this.enabled = enabled;
	}
}
