/*
 * Server-side handlers behind the admin pages: they serve page and help HTML from the classpath
 * and move the master machine's network configuration and the visit's locale, time and NTP
 * settings to and from transfer objects. Every operation goes through getVisit(); the save methods
 * write onto the beans the visit returns, and applyChanges asks the visit to apply settings. The
 * network read flattens each interface card into a string row, and saveNetworkConfigTransferObject
 * reads that row back by the same column indexes, so the two must change together. Card labels
 * come from the MasterEthernet resource bundle, which is loaded once when the class is
 * initialised.
 */
package com.briberia.xadmin.server;

import com.briberia.adapter.vroom.data.IPv4Address;
import com.briberia.adapter.vroom.data.InetInterfaceConfigBean;
import com.briberia.adapter.vroom.data.InetInterfaceLinkMode;
import com.briberia.adapter.vroom.data.NetworkConfigBean;
import com.briberia.monako.resources.FrameModel;
import com.briberia.xadmin.client.PageContentService;
import com.briberia.xadmin.client.XAdminException;
import com.briberia.xadmin.client.model.DateTimeTransferObject;
import com.briberia.xadmin.client.model.NetworkConfigTransferObject;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.StringWriter;
import java.util.Calendar;
import java.util.List;
import java.util.MissingResourceException;
import java.util.ResourceBundle;
import java.util.TimeZone;

import org.apache.commons.io.IOUtils;
import org.apache.commons.lang.StringUtils;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class PageContentServiceImpl extends XAdminService implements PageContentService {

	private static final long serialVersionUID = -8470720936866032432L;
	/**
	 * Base name of the card label bundle; ResourceBundle resolves it against the classpath for the
	 * default locale.
	 */
	private static final String bundleLocation = "com/briberia/xadmin/MasterEthernet";
	private static final Log log = LogFactory.getLog(PageContentServiceImpl.class);
	
	/**
	 * Column indexes into each card row built by getNetworkConfigTransferObject. Each value sits
	 * right after its label at index - 1, so a row needs at least CONTROLLER_IP_OFFSET + 1
	 * columns.
	 */
	private static final int GATEWAY_OFFSET = 16;
	private static final int DENSITY_SLOT_OFFSET = 18;
	private static final int CONTROLLER_IP_OFFSET = 20;
	
	/**
	 * Stays null if loading failed, in which case getNameFromResourceBundle returns "bundle not
	 * found" for every key.
	 */
	private static ResourceBundle ethernetBundle;
	
	static {
		try {
			ethernetBundle = ResourceBundle.getBundle(bundleLocation);
		} catch (MissingResourceException e) {
			// A missing bundle is only reported on standard output, so class initialisation still
			// succeeds.
			System.out.println("Resource not found");
		}
		
	}

	@Override
	public String getHelp(String pageName) {
		// STB probe visits read help files with an "EV" prefix. For example, page "Network"
		// resolves to com/briberia/xadmin/EVNetworkHelp.html.
		String helpName;
		if (getVisit().isSTBProbe())
			helpName = "com/briberia/xadmin/EV" + pageName + "Help.html";
		else
			helpName = "com/briberia/xadmin/" + pageName + "Help.html";
		String helpHTML = getResourceAsString(helpName);
		// A help file that is missing or empty gives null rather than an empty wrapper.
		if ((helpHTML != null) && (helpHTML.length() > 0)) {
			return "<div id=\"help-title\">Help</div>\n<div id=\"help-text\">\n" +
				helpHTML +
				"\n</div>\n";
		}
		return null;
	}

	@Override
	public String getHTML(String pageName) {
		// Page "Status" maps to com/briberia/xadmin/Status.html; the result is null when no such
		// resource exists.
		String fileName = "com/briberia/xadmin/" + pageName + ".html";
		return getResourceAsString(fileName);
	}

	private String getResourceAsString(String name) {
		BufferedInputStream bis = null;
		try {
			// Resolved through the class loader, so names are absolute with no leading slash; null
			// here means the resource is absent.
			InputStream in = getClass().getClassLoader().getResourceAsStream(name);
			if (in == null)
				return null;
			bis = new BufferedInputStream(in);
			StringWriter buf = new StringWriter();
			// IOUtils.copy without a charset decodes the bytes with the platform default encoding.
			IOUtils.copy(bis, buf);
			in.close();
			bis.close();
			return buf.getBuffer().toString();
		} catch (IOException e) {
			// Read failures become unchecked, so callers get text, null for an absent resource, or
			// a RuntimeException.
			throw new RuntimeException("Could not get resource '" + name + "'", e);
		}
	}

	@Override
	public void setAdminPassword(String password) {
		getVisit().setAdminPassword(password);
	}

	@Override
	public String getVersion() {
		return getVisit().getVersion();
	}

	@Override
	public NetworkConfigTransferObject getNetworkConfigTransferObject() {
		// If the visit throws an XAdminException, the stack trace is printed and the object is
		// returned with only the fields set before the failure.
		NetworkConfigTransferObject transferObject = new NetworkConfigTransferObject();
		try {
			NetworkConfigBean network = getVisit().getMasterMachineConfig();
			transferObject.setSystemName(network.getSystemName());
			InetInterfaceConfigBean systemAddress = network.getSystemAddress();
			transferObject.setFrameIP(systemAddress.getIpAddress().getIPString());
			transferObject.setNetworkMask(systemAddress.getNetworkMask().getIPString());
			IPv4Address gateway = systemAddress.getGatewayAddress();
			// A missing gateway is sent as an empty string; the save path turns an empty string
			// back into no gateway.
			transferObject.setGateway(gateway == null ? "" : gateway.getIPString());
			InetInterfaceLinkMode systemConfiguredLinkMode = systemAddress.getConfiguredLinkMode();
			transferObject.setSystemConfiguredLinkMode(systemConfiguredLinkMode == null ? "" : systemConfiguredLinkMode.getId());
			InetInterfaceLinkMode systemDetectedLinkMode = systemAddress.getDetectedLinkMode();
			transferObject.setSystemDetectedLinkModeId(systemDetectedLinkMode == null ? "" : systemDetectedLinkMode.getId());
			transferObject.setSystemDetectedLinkModeName(systemDetectedLinkMode == null ? "" : systemDetectedLinkMode.getFriendlyName());
			List<InetInterfaceLinkMode> systemSupportedLinkModes = systemAddress.getSupportedLinkModes();
			StringBuilder systemSupportedLinkModesIds = new StringBuilder(), systemSupportedLinkModesNames = new StringBuilder();
			// Each id and name is followed by '#', so modes with ids A and B give "A#B#"; an empty
			// list gives an empty string.
			for (InetInterfaceLinkMode linkMode : systemSupportedLinkModes) {
				systemSupportedLinkModesIds.append(linkMode.getId() + "#");
				systemSupportedLinkModesNames.append(linkMode.getFriendlyName() + "#");
			}
			transferObject.setSystemSupportedLinkModesIds(systemSupportedLinkModesIds.toString());
			transferObject.setSystemSupportedLinkModesNames(systemSupportedLinkModesNames.toString());
			transferObject.setSystemFrameModelSTBP(network.isFrameModelSTBP());
			transferObject.setStbpDataIP(network.getStbDataAddress().getIpAddress().getIPString());
			transferObject.setStbDataNetworkMask(network.getStbDataAddress().getNetworkMask().getIPString());
			transferObject.setNameResolution(network.isNameResolutionEnabled());
			gateway = network.getStbDataAddress().getGatewayAddress();
			transferObject.setStbpDataGateway(gateway == null ? "" : gateway.getIPString());
			transferObject.setStbHalfDuplex(network.isStbUse100MbHalfDuplex());
			InetInterfaceConfigBean[] ipCards = network.getInetInterfaceConfigs();
			FrameModel frameModel = FrameModel.getModel(network.getFrameModelId());
			// Rainbow and AXO2 frames get per-card netmask and link-mode columns, and AXO2 also
			// gets gateway, slot and controller columns.
			boolean ipWithNetmaskGateway = frameModel.isRainbow() || frameModel.isAXO2();
			// Example: one card on a frame that is neither Rainbow nor AXO2 yields an empty array,
			// which the save path reads as "give every card the frame IP"; two such cards yield
			// full-width rows with only columns 0 to 3 filled.
			if (ipCards.length <= 1 && !ipWithNetmaskGateway)
				transferObject.setCardsIPs(new String[0][2]);
			else {
				// Every row gets the widest AXO2 width of 21 columns; columns that a model does
				// not use stay null.
				String cardsIPs[][] = new String[ipCards.length][CONTROLLER_IP_OFFSET + 1];
				for (int i=0; i < ipCards.length; i++) {				
					// Bundle keys combine frame model id and card name, so model M and card eth1
					// give keys such as M.slot.eth1.name.
					String card = network.getFrameModelId() + ".slot." + ipCards[i].getName();
					// Column 0 is the card label and column 1 its active flag as "true" or
					// "false"; columns 2 and 3 are the address label and IP.
					cardsIPs[i][0] = getNameFromResourceBundle(card + ".name");
					cardsIPs[i][1] = Boolean.toString(ipCards[i].isActive());
					cardsIPs[i][2] = getNameFromResourceBundle(card + ".address");
					cardsIPs[i][3] = ipCards[i].getIpAddress().getIPString();
					if (ipWithNetmaskGateway) {
						cardsIPs[i][4] = getNameFromResourceBundle(card + ".netmask");
						IPv4Address ip = ipCards[i].getNetworkMask();
						cardsIPs[i][5] = ip != null ? ip.getIPString() : "255.255.255.0";
						cardsIPs[i][6] = getNameFromResourceBundle(card + ".linkmode.configured");
						InetInterfaceLinkMode configuredLinkMode = ipCards[i].getConfiguredLinkMode();
						// Columns 7 and 8 hold the configured mode's id and friendly name; 10 and
						// 11 do the same for the detected mode.
						cardsIPs[i][7] = configuredLinkMode == null ? "" : configuredLinkMode.getId();
						cardsIPs[i][8] = configuredLinkMode == null ? "" : configuredLinkMode.getFriendlyName();
						cardsIPs[i][9] = getNameFromResourceBundle(card + ".linkmode.detected");
						InetInterfaceLinkMode detectedLinkMode = ipCards[i].getDetectedLinkMode();
						cardsIPs[i][10] = detectedLinkMode == null ? "" : detectedLinkMode.getId();
						cardsIPs[i][11] = detectedLinkMode == null ? "" : detectedLinkMode.getFriendlyName();
						cardsIPs[i][12] = getNameFromResourceBundle(card + ".linkmode.supported");
						List<InetInterfaceLinkMode> supportedLinkModes = ipCards[i].getSupportedLinkModes();
						StringBuilder supportedLinkModesIdsString = new StringBuilder(), supportedLinkModesNamesString = new StringBuilder();
						for (InetInterfaceLinkMode linkMode : supportedLinkModes) {
							supportedLinkModesIdsString.append(linkMode.getId() + "#");
							supportedLinkModesNamesString.append(linkMode.getFriendlyName() + "#");
						}
						if (frameModel.isAXO2() || frameModel.isRainbow()) {
							cardsIPs[i][13] = supportedLinkModesIdsString.toString();
							cardsIPs[i][14] = supportedLinkModesNamesString.toString();	
						}
						if (frameModel.isAXO2()) {
							// specific to AXO2
							cardsIPs[i][GATEWAY_OFFSET - 1] = getNameFromResourceBundle(card + ".gateway");
							ip = ipCards[i].getGatewayAddress();
							cardsIPs[i][GATEWAY_OFFSET] = ip != null ? ip.getIPString() : "10.0.0.1";
							cardsIPs[i][DENSITY_SLOT_OFFSET - 1] = getNameFromResourceBundle(card + ".densiteSlot");
							// The slot number is copied as a string and saved back unchanged from
							// the same column.
							cardsIPs[i][DENSITY_SLOT_OFFSET]= ipCards[i].getDensiteFrameSlotNumber();
							cardsIPs[i][CONTROLLER_IP_OFFSET - 1] = getNameFromResourceBundle(card + ".controllerIP");
							ip = ipCards[i].getDensiteControllerAddress();
							cardsIPs[i][CONTROLLER_IP_OFFSET] = ip != null ? ip.getIPString() : "10.0.0.1";
						}
					}														
				}
				transferObject.setCardsIPs(cardsIPs);
			}
			transferObject.setFrameModelID(network.getFrameModelId());
			transferObject.setSystemFrameRate50Hz(network.isSystemFrameRate50Hz());
		} catch (XAdminException e) {
			e.printStackTrace();
		}
		return transferObject;
	}
	
	private String getNameFromResourceBundle(String resourceName) {
		String friendlyName;
		if (ethernetBundle != null) {
			try {
				friendlyName = ethernetBundle.getString(resourceName);
					log.warn("found resource '" + resourceName + "'");
			} catch (MissingResourceException e) {
				log.error("Could not find resource '" + resourceName + "'", e);
				// A missing key shows up on the page as the key in brackets, e.g.
				// [M.slot.eth1.name].
				friendlyName = '[' + resourceName + ']';
			}
		} else
			friendlyName = "bundle not found";
		return friendlyName;
	}
	
	/**
	 * Network settings are written before date and time. An XAdminException in either part is
	 * printed and passed on to the client; one in the network part leaves date and time unsaved.
	 */
	public void saveSystemConfig(NetworkConfigTransferObject networkConfigTransferObject, DateTimeTransferObject dateTimeTransferObject) throws XAdminException {
		saveNetworkConfigTransferObject(networkConfigTransferObject);
		setTimeDate(dateTimeTransferObject);
	}
	
	private void saveNetworkConfigTransferObject(NetworkConfigTransferObject transferObject) throws XAdminException {
		try {
			// Changes land directly on the beans the visit returns; nothing here applies them,
			// which is left to applyChanges.
			NetworkConfigBean network = getVisit().getMasterMachineConfig();
			FrameModel frameModel = FrameModel.getModel(network.getFrameModelId());
			network.setSystemName(transferObject.getSystemName());
			InetInterfaceConfigBean frameInterface = network.getSystemAddress(); 
			frameInterface.setIpAddress(new IPv4Address(transferObject.getFrameIP()));
			frameInterface.setNetworkMask(new IPv4Address(transferObject.getNetworkMask()));
			// An empty gateway string clears the gateway; a non-empty one is parsed as an address.
			IPv4Address gateway = StringUtils.isEmpty(transferObject.getGateway()) ? null : new IPv4Address(transferObject.getGateway());
			frameInterface.setGatewayAddress(gateway);
			frameInterface.setConfiguredLinkMode(new InetInterfaceLinkMode(transferObject.getSystemConfiguredLinkMode()));
			InetInterfaceConfigBean stbDataInterface = network.getStbDataAddress();
			stbDataInterface.setIpAddress(new IPv4Address(transferObject.getStbpDataIP()));
			stbDataInterface.setNetworkMask(new IPv4Address(transferObject.getStbDataNetworkMask()));
			gateway = StringUtils.isEmpty(transferObject.getStbpDataGateway()) ? null : new IPv4Address(transferObject.getStbpDataGateway());
			stbDataInterface.setGatewayAddress(gateway);
			network.setUse100MbHalfDuplex(transferObject.isHalfDuplex());
			network.setStbUse100MbHalfDuplex(transferObject.isStbHalfDuplex());
			network.setSystemFrameRate50Hz(transferObject.isSystemFrameRate50Hz());
			network.setNameResolution(transferObject.isNameResolutionEnabled());
			InetInterfaceConfigBean[] cardIPs = network.getInetInterfaceConfigs();
			// Rows are matched to cards by position, so the client must send them in the order
			// getNetworkConfigTransferObject produced.
			for (int x = 0; x < cardIPs.length; x++) { 
				String ip;
				// Mirrors the read path: at most one row on a frame that is neither Rainbow nor
				// AXO2 means every card takes the frame IP; otherwise column 3 of the matching row
				// is used.
				if (transferObject.getCardsIPs().length <= 1 && !frameModel.isRainbow() && !frameModel.isAXO2())
					ip = transferObject.getFrameIP(); 
				else
					ip = transferObject.getCardsIPs()[x][3];
				cardIPs[x].setIpAddress(new IPv4Address(ip));
				if (frameModel.isRainbow() || frameModel.isAXO2()) {
					// Boolean.valueOf treats any text other than "true" (ignoring case), including
					// null, as false.
					boolean active = Boolean.valueOf(transferObject.getCardsIPs()[x][1]);
					cardIPs[x].setActive(active);
					String netmask = transferObject.getCardsIPs()[x][5];
					cardIPs[x].setNetworkMask(new IPv4Address(netmask));
					// Only the id in column 7 is read back; the friendly name in column 8 is not
					// used.
					String linkModeString = transferObject.getCardsIPs()[x][7];
					cardIPs[x].setConfiguredLinkMode(new InetInterfaceLinkMode(linkModeString));
				}
				if (frameModel.isAXO2()) {
					// The AXO2 gateway and controller columns are parsed as given, with no mapping
					// of an empty string to null as for the frame gateway.
					String gatewayx = transferObject.getCardsIPs()[x][GATEWAY_OFFSET];
					cardIPs[x].setGatewayAddress(new IPv4Address(gatewayx));
					String controllerIP = transferObject.getCardsIPs()[x][CONTROLLER_IP_OFFSET];
					cardIPs[x].setDensiteControllerAddress(new IPv4Address(controllerIP));
					cardIPs[x].setDensiteFrameSlotNumber(transferObject.getCardsIPs()[x][DENSITY_SLOT_OFFSET]);
				}
			}
		} catch (XAdminException e) {
			e.printStackTrace();
			// Rethrown so that saveSystemConfig stops before setTimeDate runs.
			throw e;
		}
	}
	
	private void setTimeDate(DateTimeTransferObject transferObject) throws XAdminException {
		try {
			WebAdminVisit visit = getVisit();
			// The locale is stored even when the time settings are not configurable.
			visit.setCurrentLocale(transferObject.getLocaleID());
			if (visit.isTimeConfigurable()) {
				// An ID that TimeZone does not recognise yields GMT.
				TimeZone tz = TimeZone.getTimeZone(transferObject.getTimeZoneID());
				visit.getNTPConfig().setTimeZone(tz);
				boolean ntpEnabled = transferObject.isNtpEnabled();
				visit.getNTPConfig().setSynchronizationEnabled(ntpEnabled);
				// With NTP on, only the server address changes and the submitted date is ignored;
				// with NTP off, the date is read in the chosen zone and set as the current time.
				if (ntpEnabled)
					visit.getNTPConfig().setNtpServerIP(new IPv4Address(transferObject.getNtpIPAddress()));
				else {
					Calendar calendar = Calendar.getInstance(tz);
					calendar.setTime(transferObject.getDate());
					visit.setCurrentTime(calendar);
				}
			}
		} catch (XAdminException e) {
			e.printStackTrace();
			throw e;
		}
	}

	@Override
	public NetworkConfigTransferObject toggleExpansion(boolean useExpansion) {
		WebAdminVisit visit = getVisit();
		try {
			visit.toggleExpansion(useExpansion);
		} catch (XAdminException e) {
			e.printStackTrace();
		}
		// Returned even when the toggle failed, so the client receives the configuration as it
		// currently stands.
		return getNetworkConfigTransferObject();
	}

	public DateTimeTransferObject getTimeDate() {
		DateTimeTransferObject transferObject = new DateTimeTransferObject();
		WebAdminVisit visit = getVisit();
		try {
			// On an XAdminException the object comes back holding only the fields set before the
			// failure.
			Calendar calendar = visit.getCurrentTime();
			transferObject.setDate(calendar.getTime());
			transferObject.setLocaleID(visit.getCurrentLocale());
			transferObject.setLocales(visit.getLocales());
			transferObject.setTimeConfigurable(visit.isTimeConfigurable());
			if (transferObject.isTimeConfigurable()) {
				transferObject.setNtpEnabled(visit.getNTPConfig().isSynchronizationEnabled());
				transferObject.setNtpIPAddress(visit.getNTPConfig().getNtpServerIP().getIPString());
				// The zone comes from the NTP config while synchronisation is on, otherwise from
				// the calendar of the current machine time.
				if (visit.getNTPConfig().isSynchronizationEnabled())
					transferObject.setTimeZoneID(visit.getNTPConfig().getTimeZone().getID());
				else
					transferObject.setTimeZoneID(visit.getCurrentTime().getTimeZone().getID());
				transferObject.setTimeZones(visit.getTimeZones());
			}
		} catch (XAdminException e) {
			e.printStackTrace();
		}
		return transferObject;
	}

	@Override
	public boolean hasPendingChanges() {
		WebAdminVisit visit = getVisit();
		return visit.hasPendingChanges();
	}

	@Override
	public boolean changesNeedReboot() {
		WebAdminVisit visit = getVisit();
		return visit.changesNeedReboot();
	}

	@Override
	public boolean applyChanges(boolean force) throws XAdminException {
		WebAdminVisit visit = getVisit();
		// Returns true whenever applySettings completes; an XAdminException from it reaches the
		// client instead.
		visit.applySettings(force);
		return true;
	}

}
