/*
 * Stand-in for the maker's NativeInfo, written from its callers: what the machine is. The frame
 * model id comes from the system property "frame.model" (default "0"), the one setting that the
 * appliance stand-in reads too.
 */
package com.briberia.commons.lang;

import com.briberia.monako.resources.FrameModel;

public class NativeInfo {

	public static final String FRAME_MODEL_PROPERTY = "frame.model";

	public static String getFrameModelId() {
		return System.getProperty(FRAME_MODEL_PROPERTY, "0");
	}

	public static boolean isSTBProbe(String frameModelId) {
		FrameModel model = FrameModel.getModel(frameModelId);
		return model != null && model.isStbp();
	}

	public static boolean isRainbow(String frameModelId) {
		FrameModel model = FrameModel.getModel(frameModelId);
		return model != null && model.isRainbow();
	}
}
