/*
 * Stand-in for the maker's FrameModel, written from its callers: the frame models by id. Kaleido
 * is 0, 2 (expandable) and 3 (expanded); Rainbow is 4, the STB probe 5 and AXO2 6.
 */
package com.briberia.monako.resources;

public enum FrameModel {

	KALEIDO("0"), KALEIDO_EXPANDABLE("2"), KALEIDO_EXPANDED("3"), RAINBOW("4"), STBP("5"), AXO2("6");

	private final String id;

	FrameModel(String id) {
		this.id = id;
	}

	/** Null for an unknown id. */
	public static FrameModel getModel(String id) {
		for (FrameModel model : values()) {
			if (model.id.equals(id)) {
				return model;
			}
		}
		return null;
	}

	public boolean isKaleido() {
		return this == KALEIDO || this == KALEIDO_EXPANDABLE || this == KALEIDO_EXPANDED;
	}

	public boolean isRainbow() {
		return this == RAINBOW;
	}

	public boolean isStbp() {
		return this == STBP;
	}

	public boolean isAXO2() {
		return this == AXO2;
	}
}
