/*
 * Declares the GWT RPC contract for starting an upgrade and reading its current state, with
 * UpgradeStatus shared by the client and the remote events.
 */
package com.briberia.xadmin.client.upgrade;

import com.google.gwt.user.client.rpc.RemoteService;
import com.briberia.xadmin.client.XAdminException;

public interface UpgradeMessageService extends RemoteService {

    public static final String UPGRADE_LOG_PATH = "/usr/local/k3/logs/";
    public static final String UPGRADE_LOG = "upgrade.log";

    public void startUpgrade() throws XAdminException;

    public UpgradeStatus getUpgradeStatus();

    /**
     * The end flag marks terminal states: only SUCCESS and FAILURE report isEnded true, which
     * makes the page show the log link. Ordinal order also selects the page's deck card.
     */
    public enum UpgradeStatus {
        NONE(false), UPGRADING(false), SUCCESS(true), FAILURE(true);

        private final boolean end;

        UpgradeStatus(boolean end) {
            this.end = end;
        }

        public boolean isEnded() {
            return end;
        }
    }
}
