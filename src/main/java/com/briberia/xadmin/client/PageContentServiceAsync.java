/*
 * Gives client code the non-blocking form of each PageContentService method. Each takes the same
 * parameters plus a trailing AsyncCallback whose type is the original return type, boxed, so void
 * becomes Void and boolean becomes Boolean.
 */
package com.briberia.xadmin.client;

import com.google.gwt.user.client.rpc.AsyncCallback;
import com.briberia.xadmin.client.model.DateTimeTransferObject;
import com.briberia.xadmin.client.model.NetworkConfigTransferObject;

/**
 * The async counterpart of <code>PageContentService</code>.
 */
public interface PageContentServiceAsync {
	void getHTML(String pageName, AsyncCallback<String> callback);
	void getHelp(String pageName, AsyncCallback<String> callback);
	void setAdminPassword(String pass, AsyncCallback<Void> callback);
	void getVersion(AsyncCallback<String> callback);
	void getNetworkConfigTransferObject(AsyncCallback<NetworkConfigTransferObject> callback);
	/**
	 * XAdminException thrown by the server method reaches the client through the callback's
	 * onFailure instead of being declared here.
	 */
	void saveSystemConfig(NetworkConfigTransferObject networkConfig, DateTimeTransferObject dateTime, AsyncCallback<Void> callback);
	/**
	 * Returns the updated network config so the caller can redraw without a separate fetch.
	 */
	void toggleExpansion(boolean enableExpansion, AsyncCallback<NetworkConfigTransferObject> callback);
	void getTimeDate(AsyncCallback<DateTimeTransferObject> callback);
	void hasPendingChanges(AsyncCallback<Boolean> callback);
	void changesNeedReboot(AsyncCallback<Boolean> callback);
	void applyChanges(boolean forcedCloseWizard, AsyncCallback<Boolean> callback);
}
