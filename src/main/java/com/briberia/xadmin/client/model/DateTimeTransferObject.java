/*
 * Serializable bean that carries a date, a time zone ID with its list of choices, NTP settings, a
 * locale ID with its list of choices, and a time-configurable flag. It has no logic beyond plain
 * getters and setters, so no field is checked or derived. Fields stay null or false until set, and
 * no setter depends on another.
 */
package com.briberia.xadmin.client.model;

import java.io.Serializable;
import java.util.Date;

public class DateTimeTransferObject implements Serializable {

	/**
	 * Fixed stream identifier, so objects written by one build can be read by another as long as
	 * the field layout stays compatible.
	 */
	private static final long serialVersionUID = 2272167915790713646L;

	private Date date;
	private String timeZoneID;
	private String[] timeZones;
	private boolean ntpEnabled;
	private String ntpIPAddress;

	private String localeID;
	private String[] locales;
	private boolean timeConfigurable;

	public Date getDate() {
		return date;
	}

	public void setDate(Date date) {
		this.date = date;
	}

	public boolean isNtpEnabled() {
		return ntpEnabled;
	}

	public void setNtpEnabled(boolean ntpEnabled) {
		this.ntpEnabled = ntpEnabled;
	}

	public String getTimeZoneID() {
		return timeZoneID;
	}

	public void setTimeZoneID(String timeZoneID) {
		this.timeZoneID = timeZoneID;
	}

	public String[] getTimeZones() {
		return timeZones;
	}

	/**
	 * The array reference is stored as given, so later changes by the caller show through this
	 * object; the same holds for setLocales.
	 */
	public void setTimeZones(String[] timeZones) {
		this.timeZones = timeZones;
	}

	public String getNtpIPAddress() {
		return ntpIPAddress;
	}

	public void setNtpIPAddress(String ipAddress) {
		this.ntpIPAddress = ipAddress;
	}

	public String getLocaleID() {
		return localeID;
	}

	public void setLocaleID(String localeID) {
		this.localeID = localeID;
	}

	public String[] getLocales() {
		return locales;
	}

	public void setLocales(String[] locales) {
		this.locales = locales;
	}

	public boolean isTimeConfigurable() {
		return timeConfigurable;
	}

	public void setTimeConfigurable(boolean timeConfigurable) {
		this.timeConfigurable = timeConfigurable;
	}
}
