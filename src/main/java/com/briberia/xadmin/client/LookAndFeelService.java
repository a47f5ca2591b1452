/*
 * Declares the GWT RPC service that returns the look-and-feel transfer object from the server.
 */
package com.briberia.xadmin.client;

import com.google.gwt.user.client.rpc.RemoteService;
import com.briberia.xadmin.client.model.LookAndFeelTransferObject;

public interface LookAndFeelService extends RemoteService 
{
	LookAndFeelTransferObject getLookAndFeelTransferObject();
}
