/*
 * Stand-in for the maker's NTPConfigBean, written from its callers: time zone and NTP
 * synchronisation settings. A setter that changes a value raises the changed flag.
 */
package com.briberia.adapter.vroom.data;

import java.io.Serializable;
import java.util.Objects;
import java.util.TimeZone;

public class NTPConfigBean implements Serializable {

	private static final long serialVersionUID = 1L;

	private TimeZone timeZone = TimeZone.getDefault();
	private boolean synchronizationEnabled;
	private IPv4Address ntpServerIP;
	/** Local to this copy: a copy received over JMX starts unchanged. */
	private transient boolean changed;

	public boolean isChanged() {
		return changed;
	}

	private void mark(Object oldValue, Object newValue) {
		changed |= !Objects.equals(oldValue, newValue);
	}

	public TimeZone getTimeZone() {
		return timeZone;
	}

	public void setTimeZone(TimeZone timeZone) {
		mark(this.timeZone.getID(), timeZone.getID());
		this.timeZone = timeZone;
	}

	public boolean isSynchronizationEnabled() {
		return synchronizationEnabled;
	}

	public void setSynchronizationEnabled(boolean synchronizationEnabled) {
		mark(this.synchronizationEnabled, synchronizationEnabled);
		this.synchronizationEnabled = synchronizationEnabled;
	}

	public IPv4Address getNtpServerIP() {
		return ntpServerIP;
	}

	public void setNtpServerIP(IPv4Address ntpServerIP) {
		mark(this.ntpServerIP, ntpServerIP);
		this.ntpServerIP = ntpServerIP;
	}
}
