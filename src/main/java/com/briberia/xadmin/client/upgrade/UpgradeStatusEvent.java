/*
 * Carries an UpgradeStatus as a remote event. The upgrade page's listener passes it to
 * setUpgradeStatus, which switches the shown status card.
 */
package com.briberia.xadmin.client.upgrade;

import com.briberia.xadmin.client.upgrade.UpgradeMessageService.UpgradeStatus;

import de.novanic.eventservice.client.event.Event;

public class UpgradeStatusEvent implements Event {

    private UpgradeStatus upgradeStatus;

    /**
     * No-argument constructor, as GWT serialization requires; the status stays null.
     */
    public UpgradeStatusEvent() {
    }

    public UpgradeStatusEvent(UpgradeStatus upgradeStatus) {
        this.upgradeStatus = upgradeStatus;
    }

    public UpgradeStatus getUpgradeStatus() {
        return upgradeStatus;
    }

    public String toString() {
        return "UpgradeStatus is " + upgradeStatus;
    }
}
