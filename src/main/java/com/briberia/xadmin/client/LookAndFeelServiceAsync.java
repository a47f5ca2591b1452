/*
 * Mirrors LookAndFeelService's single method, with the return value delivered to an AsyncCallback
 * as GWT RPC client calls require.
 */
package com.briberia.xadmin.client;

import com.google.gwt.user.client.rpc.AsyncCallback;
import com.briberia.xadmin.client.model.LookAndFeelTransferObject;

/**
 * The async counterpart of <code>LookAndFeelService</code>.
 */
public interface LookAndFeelServiceAsync 
{
  void getLookAndFeelTransferObject(AsyncCallback<LookAndFeelTransferObject> callback);
}
