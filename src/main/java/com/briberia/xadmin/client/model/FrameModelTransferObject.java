/*
 * Serializable holder of four independent frame-model flags: Kaleido, Rainbow, STBP and AXO2.
 * Nothing keeps the flags mutually exclusive, so several can be true at once.
 */
package com.briberia.xadmin.client.model;

import java.io.Serializable;

public class FrameModelTransferObject implements Serializable {

	private static final long serialVersionUID = -6309145917850431093L;

	private boolean isFrameModelKaleido;
	private boolean isFrameModelRainbow;
	private boolean isFrameModelSTBP;
	private boolean isFrameModelAXO2;
	
	/**
	 * Sets every flag false explicitly, matching the Java default for boolean fields.
	 */
	public FrameModelTransferObject() {
		isFrameModelKaleido = false;
		isFrameModelRainbow = false;
		isFrameModelSTBP = false;
		isFrameModelAXO2 = false;
	}
	
	/**
	 * Arguments are taken in field order, Kaleido, Rainbow, STBP, AXO2; swapping two call
	 * arguments compiles silently because all four are boolean.
	 */
	public FrameModelTransferObject(boolean isKaleido,
								boolean isRainbow,
								boolean isSTBP,
								boolean isAXO2) {
		isFrameModelKaleido = isKaleido;
		isFrameModelRainbow = isRainbow;
		isFrameModelSTBP = isSTBP;
		isFrameModelAXO2 = isAXO2;
	}
	
	public boolean isFrameModelKaleido() {
		return isFrameModelKaleido;
	}

	public void setFrameModelKaleido(boolean isFrameModelKaleido) {
		this.isFrameModelKaleido = isFrameModelKaleido;
	}

	public boolean isFrameModelRainbow() {
		return isFrameModelRainbow;
	}

	public void setFrameModelRainbow(boolean isFrameModelRainbow) {
		this.isFrameModelRainbow = isFrameModelRainbow;
	}

	public boolean isFrameModelSTBP() {
		return isFrameModelSTBP;
	}

	public void setFrameModelSTBP(boolean isFrameModelSTBP) {
		this.isFrameModelSTBP = isFrameModelSTBP;
	}

	public boolean isFrameModelAXO2() {
		return isFrameModelAXO2;
	}

	public void setFrameModelAXO2(boolean isFrameModelAXO2) {
		this.isFrameModelAXO2 = isFrameModelAXO2;
	}
}
