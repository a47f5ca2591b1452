/*
 * Wraps one line of upgrade output as a remote event. The upgrade page's listener on
 * UPGRADE_DOMAIN appends each message's text to its script output section.
 */
package com.briberia.xadmin.client.upgrade;

import de.novanic.eventservice.client.event.Event;
import de.novanic.eventservice.client.event.domain.Domain;
import de.novanic.eventservice.client.event.domain.DomainFactory;

public class UpgradeMessageEvent implements Event {

    public static final Domain UPGRADE_DOMAIN = DomainFactory.getDomain("upgrade_domain");

    private String upgradeMessage;

    /**
     * No-argument constructor, as GWT serialization requires; the message stays null until set
     * through the other constructor.
     */
    public UpgradeMessageEvent() {
    }

    public UpgradeMessageEvent(String message) {
        upgradeMessage = message;
    }

    public String getUpgradeMessage() {
        return upgradeMessage;
    }

    public String toString() {
        return upgradeMessage;
    }
}
