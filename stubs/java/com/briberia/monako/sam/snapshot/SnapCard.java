/*
 * Stand-in for the maker's SnapCard, written from its callers: a card seated in a slot, with its serial number, options, properties and statuses.
 * GWT client code, serializable for GWT RPC and JMX.
 */
package com.briberia.monako.sam.snapshot;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class SnapCard implements Serializable {

	private static final long serialVersionUID = 1L;

	private String friendlyName;
	private String uri;
	private SnapProperty serialNumber;
	private ArrayList<SnapOption> options = new ArrayList<SnapOption>();
	private ArrayList<SnapProperty> properties = new ArrayList<SnapProperty>();
	private ArrayList<SnapStatus> statuses = new ArrayList<SnapStatus>();

	private SnapCard() {
	}

	public SnapCard(String friendlyName, String uri, SnapProperty serialNumber) {
		this.friendlyName = friendlyName;
		this.uri = uri;
		this.serialNumber = serialNumber;
	}

	public String getFriendlyName() {
		return friendlyName;
	}

	public String getURI() {
		return uri;
	}

	public SnapProperty getSerialNumber() {
		return serialNumber;
	}

	public List<SnapOption> getOptions() {
		return options;
	}

	public List<SnapProperty> getProperties() {
		return properties;
	}

	public List<SnapStatus> getStatuses() {
		return statuses;
	}
}
