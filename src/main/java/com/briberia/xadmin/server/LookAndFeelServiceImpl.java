/*
 * Builds the look-and-feel transfer object from the visit's frame model on the first call and
 * returns that same instance afterwards.
 */
package com.briberia.xadmin.server;

import com.briberia.xadmin.client.LookAndFeelService;
import com.briberia.xadmin.client.model.LookAndFeelTransferObject;

public class LookAndFeelServiceImpl extends XAdminService implements LookAndFeelService {

	private static final long serialVersionUID = 1L;
	
	private LookAndFeelTransferObject lookAndFeelTransferObject = null;

	@Override
	public LookAndFeelTransferObject getLookAndFeelTransferObject() {
		// Once cached, later frame model changes are not reflected.
		if(lookAndFeelTransferObject == null) {
			lookAndFeelTransferObject = new LookAndFeelTransferObject(getVisit().getFrameModel());
		}
		return lookAndFeelTransferObject;
	}

}
