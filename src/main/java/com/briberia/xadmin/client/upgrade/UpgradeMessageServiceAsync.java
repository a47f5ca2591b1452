/*
 * Callback-based client twin of UpgradeMessageService: each method matches a service method, and
 * its result arrives through the AsyncCallback.
 */
package com.briberia.xadmin.client.upgrade;

import com.google.gwt.user.client.rpc.AsyncCallback;
import com.briberia.xadmin.client.upgrade.UpgradeMessageService.UpgradeStatus;

public interface UpgradeMessageServiceAsync {

    public void startUpgrade(AsyncCallback<Void> async);

    public void getUpgradeStatus(AsyncCallback<UpgradeStatus> upgradeStatusAsyncCallback);
}
