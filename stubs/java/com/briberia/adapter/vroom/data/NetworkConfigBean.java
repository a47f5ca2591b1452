/*
 * Stand-in for the maker's NetworkConfigBean, written from its callers: the network settings of
 * one machine (system and STB data interfaces, the card interfaces and the frame model). A setter
 * that changes a value raises the changed flag; so does a change to one of its interfaces.
 */
package com.briberia.adapter.vroom.data;

import java.io.Serializable;
import java.util.Objects;

public class NetworkConfigBean implements Serializable {

	private static final long serialVersionUID = 1L;

	private String systemName;
	private String frameModelId;
	private boolean nameResolution;
	private boolean use100MbHalfDuplex;
	private boolean stbUse100MbHalfDuplex;
	private boolean systemFrameRate50Hz;
	private final InetInterfaceConfigBean systemAddress = new InetInterfaceConfigBean("system");
	private final InetInterfaceConfigBean stbDataAddress = new InetInterfaceConfigBean("stbData");
	private InetInterfaceConfigBean[] inetInterfaceConfigs = new InetInterfaceConfigBean[0];
	/** Local to this copy: a copy received over JMX starts unchanged. */
	private transient boolean changed;

	public boolean isChanged() {
		boolean interfaceChanged = systemAddress.isChanged() || stbDataAddress.isChanged();
		for (InetInterfaceConfigBean config : inetInterfaceConfigs) {
			interfaceChanged |= config.isChanged();
		}
		return changed || interfaceChanged;
	}

	private void mark(Object oldValue, Object newValue) {
		changed |= !Objects.equals(oldValue, newValue);
	}

	public String getSystemName() {
		return systemName;
	}

	public void setSystemName(String systemName) {
		mark(this.systemName, systemName);
		this.systemName = systemName;
	}

	public String getFrameModelId() {
		return frameModelId;
	}

	public void setFrameModelId(String frameModelId) {
		mark(this.frameModelId, frameModelId);
		this.frameModelId = frameModelId;
	}

	/** True when the frame model is the STB probe. */
	public boolean isFrameModelSTBP() {
		return com.briberia.commons.lang.NativeInfo.isSTBProbe(frameModelId);
	}

	public boolean isNameResolutionEnabled() {
		return nameResolution;
	}

	public void setNameResolution(boolean nameResolution) {
		mark(this.nameResolution, nameResolution);
		this.nameResolution = nameResolution;
	}

	public boolean isUse100MbHalfDuplex() {
		return use100MbHalfDuplex;
	}

	public void setUse100MbHalfDuplex(boolean use100MbHalfDuplex) {
		mark(this.use100MbHalfDuplex, use100MbHalfDuplex);
		this.use100MbHalfDuplex = use100MbHalfDuplex;
	}

	public boolean isStbUse100MbHalfDuplex() {
		return stbUse100MbHalfDuplex;
	}

	public void setStbUse100MbHalfDuplex(boolean stbUse100MbHalfDuplex) {
		mark(this.stbUse100MbHalfDuplex, stbUse100MbHalfDuplex);
		this.stbUse100MbHalfDuplex = stbUse100MbHalfDuplex;
	}

	public boolean isSystemFrameRate50Hz() {
		return systemFrameRate50Hz;
	}

	public void setSystemFrameRate50Hz(boolean systemFrameRate50Hz) {
		mark(this.systemFrameRate50Hz, systemFrameRate50Hz);
		this.systemFrameRate50Hz = systemFrameRate50Hz;
	}

	public InetInterfaceConfigBean getSystemAddress() {
		return systemAddress;
	}

	public InetInterfaceConfigBean getStbDataAddress() {
		return stbDataAddress;
	}

	public InetInterfaceConfigBean[] getInetInterfaceConfigs() {
		return inetInterfaceConfigs;
	}

	public void setInetInterfaceConfigs(InetInterfaceConfigBean[] inetInterfaceConfigs) {
		this.inetInterfaceConfigs = inetInterfaceConfigs;
	}
}
