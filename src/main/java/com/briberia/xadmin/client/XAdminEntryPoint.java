/*
 * Starts the client by fetching the look and feel from the server, then builds the UI and opens
 * the status and options page.
 */
package com.briberia.xadmin.client;

import com.google.gwt.core.client.EntryPoint;
import com.google.gwt.user.client.rpc.AsyncCallback;
import com.gwtext.client.widgets.MessageBox;
import com.briberia.xadmin.client.model.LookAndFeelTransferObject;

/**
 *  Starts the client application
 */
public class XAdminEntryPoint implements EntryPoint {
	public void onModuleLoad() {
		LookAndFeelServiceAsync lookAndFeelService = XAdminMediator.getInstance().getLookAndFeelService();
		lookAndFeelService.getLookAndFeelTransferObject(new AsyncCallback<LookAndFeelTransferObject>() {
			public void onSuccess(LookAndFeelTransferObject lookAndFeelTransferObject) {
				XAdminMediator xAdminMediator = XAdminMediator.getInstance();
				// The look and feel is set before loadUI, which reads its stylesheet name and
				// builds the top bar from it.
				xAdminMediator.setLookAndFeel(lookAndFeelTransferObject);
				xAdminMediator.loadUI();
				xAdminMediator.loadPage(new StatusAndOptionPageHandler());
			}

			public void onFailure(Throwable e) {
				XAdminMediator xAdminMediator = XAdminMediator.getInstance();
				// On failure a default look and feel is used so the UI loads the same way; the
				// alert appears only after the page is in place.
				xAdminMediator.setLookAndFeel(new LookAndFeelTransferObject());
				xAdminMediator.loadUI();
				xAdminMediator.loadPage(new StatusAndOptionPageHandler());
				String msg = "Could not get look and feel from server : " +  e.getMessage();
				MessageBox.alert(msg);
				return;
			}
		});
	}
}
