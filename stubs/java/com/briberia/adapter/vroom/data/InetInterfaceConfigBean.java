/*
 * Stand-in for the maker's InetInterfaceConfigBean, written from its callers: the settings of one
 * network interface. A setter that changes a value raises the changed flag.
 */
package com.briberia.adapter.vroom.data;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

public class InetInterfaceConfigBean implements Serializable {

	private static final long serialVersionUID = 1L;

	private final String name;
	private boolean active = true;
	private IPv4Address ipAddress;
	private IPv4Address networkMask;
	private IPv4Address gatewayAddress;
	private InetInterfaceLinkMode configuredLinkMode;
	private InetInterfaceLinkMode detectedLinkMode;
	private List<InetInterfaceLinkMode> supportedLinkModes = new ArrayList<InetInterfaceLinkMode>();
	private String densiteFrameSlotNumber;
	private IPv4Address densiteControllerAddress;
	/** Local to this copy: a copy received over JMX starts unchanged. */
	private transient boolean changed;

	public InetInterfaceConfigBean(String name) {
		this.name = name;
	}

	public String getName() {
		return name;
	}

	public boolean isChanged() {
		return changed;
	}

	private void mark(Object oldValue, Object newValue) {
		changed |= !Objects.equals(oldValue, newValue);
	}

	public boolean isActive() {
		return active;
	}

	public void setActive(boolean active) {
		mark(this.active, active);
		this.active = active;
	}

	public IPv4Address getIpAddress() {
		return ipAddress;
	}

	public void setIpAddress(IPv4Address ipAddress) {
		mark(this.ipAddress, ipAddress);
		this.ipAddress = ipAddress;
	}

	public IPv4Address getNetworkMask() {
		return networkMask;
	}

	public void setNetworkMask(IPv4Address networkMask) {
		mark(this.networkMask, networkMask);
		this.networkMask = networkMask;
	}

	public IPv4Address getGatewayAddress() {
		return gatewayAddress;
	}

	public void setGatewayAddress(IPv4Address gatewayAddress) {
		mark(this.gatewayAddress, gatewayAddress);
		this.gatewayAddress = gatewayAddress;
	}

	public InetInterfaceLinkMode getConfiguredLinkMode() {
		return configuredLinkMode;
	}

	public void setConfiguredLinkMode(InetInterfaceLinkMode configuredLinkMode) {
		mark(this.configuredLinkMode, configuredLinkMode);
		this.configuredLinkMode = configuredLinkMode;
	}

	public InetInterfaceLinkMode getDetectedLinkMode() {
		return detectedLinkMode;
	}

	public void setDetectedLinkMode(InetInterfaceLinkMode detectedLinkMode) {
		this.detectedLinkMode = detectedLinkMode;
	}

	public List<InetInterfaceLinkMode> getSupportedLinkModes() {
		return supportedLinkModes;
	}

	public String getDensiteFrameSlotNumber() {
		return densiteFrameSlotNumber;
	}

	public void setDensiteFrameSlotNumber(String densiteFrameSlotNumber) {
		mark(this.densiteFrameSlotNumber, densiteFrameSlotNumber);
		this.densiteFrameSlotNumber = densiteFrameSlotNumber;
	}

	public IPv4Address getDensiteControllerAddress() {
		return densiteControllerAddress;
	}

	public void setDensiteControllerAddress(IPv4Address densiteControllerAddress) {
		mark(this.densiteControllerAddress, densiteControllerAddress);
		this.densiteControllerAddress = densiteControllerAddress;
	}
}
