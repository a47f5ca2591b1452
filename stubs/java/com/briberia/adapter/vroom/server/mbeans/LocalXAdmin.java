/*
 * Stand-in for the maker's LocalXAdmin: the XAdminMBean implementation of the appliance stand-in,
 * also used directly by WebAdminVisit when /tmp/nomaster exists. It keeps its settings in memory:
 * the setters store pending values and apply commits them. A change of the frame model id (the
 * Kaleido expansion, "2" <-> "3") takes effect at once, sets the system property that NativeInfo
 * reads and rebuilds the interface list for the new model; when that setting is changed from
 * outside, the configuration follows it. Restarting and shutting down are only logged: no system
 * command is ever run.
 */
package com.briberia.adapter.vroom.server.mbeans;

import com.briberia.adapter.vroom.VroomException;
import com.briberia.adapter.vroom.data.BackupScheduleConfigBean;
import com.briberia.adapter.vroom.data.IPv4Address;
import com.briberia.adapter.vroom.data.InetInterfaceConfigBean;
import com.briberia.adapter.vroom.data.InetInterfaceLinkMode;
import com.briberia.adapter.vroom.data.NTPConfigBean;
import com.briberia.adapter.vroom.data.NetworkConfigBean;
import com.briberia.adapter.vroom.util.snapshot.SystemSnapshotConfig;
import com.briberia.commons.lang.NativeInfo;
import com.briberia.monako.resources.FrameModel;
import com.briberia.monako.update.manager.UpdateLockManager;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.TimeZone;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class LocalXAdmin implements XAdminMBean {

	private static final Log log = LogFactory.getLog(LocalXAdmin.class);

	/** Comma-separated host:port list of the cluster peers that apply(false) must reach. */
	public static final String CLUSTER_PEERS_PROPERTY = "appliance.clusterPeers";
	/** Folder of SystemSnapshotConfig.xml. */
	public static final String HOME_PROPERTY = "appliance.home";

	private static final String DEFAULT_PASSWORD_MD5 = "21232f297a57a5a743894a0e4a801fc3"; // MD5 of "admin"
	private static final String[] LOCALES = { "en_US", "en_GB", "fr_CA", "fr_FR", "de_DE", "es_ES", "it_IT", "ja_JP", "zh_CN" };
	private static final InetInterfaceLinkMode[] LINK_MODES = {
		new InetInterfaceLinkMode("auto", "Auto-negotiation"),
		new InetInterfaceLinkMode("1000,full", "1000 Mb/s full duplex"),
		new InetInterfaceLinkMode("100,full", "100 Mb/s full duplex"),
		new InetInterfaceLinkMode("100,half", "100 Mb/s half duplex"),
		new InetInterfaceLinkMode("10,full", "10 Mb/s full duplex") };

	private final UpdateLockManager updateLock = new UpdateLockManager();

	private NetworkConfigBean machineConfig;
	private NTPConfigBean ntpConfig;
	private BackupScheduleConfigBean backupSchedule = new BackupScheduleConfigBean();
	private String adminPassword = DEFAULT_PASSWORD_MD5;
	private String locale = "en_US";
	/** Milliseconds between the frame's clock and the machine's. */
	private long clockOffset;

	private NetworkConfigBean pendingMachineConfig;
	private NTPConfigBean pendingNtpConfig;
	private BackupScheduleConfigBean pendingBackupSchedule;
	private String pendingPassword;
	private Long pendingClockOffset;

	private File databaseSnapshot;

	public LocalXAdmin() {
		machineConfig = defaultConfig(NativeInfo.getFrameModelId());
		ntpConfig = new NTPConfigBean();
		ntpConfig.setNtpServerIP(new IPv4Address("192.168.10.1"));
		ntpConfig.setSynchronizationEnabled(false);
	}

	/** Called for what a frame would do; the appliance adds it to its event log. */
	protected void event(String message) {
		log.info(message);
	}

	/** Called when the frame would restart; the appliance takes its cards away for a while. */
	protected void restartCards() {
	}

	private static NetworkConfigBean defaultConfig(String frameModelId) {
		NetworkConfigBean config = new NetworkConfigBean();
		config.setFrameModelId(frameModelId);
		config.setSystemName(NativeInfo.isSTBProbe(frameModelId) ? "edge-1" : "frame-1");
		config.setNameResolution(true);
		setAddress(config.getSystemAddress(), "192.168.10.20", "192.168.10.1");
		config.getSystemAddress().setConfiguredLinkMode(LINK_MODES[0]);
		setAddress(config.getStbDataAddress(), "192.168.20.20", "192.168.20.1");
		config.setInetInterfaceConfigs(interfacesFor(frameModelId, new InetInterfaceConfigBean[0]));
		detectLinks(config);
		return config;
	}

	private static void setAddress(InetInterfaceConfigBean bean, String ip, String gateway) {
		bean.setIpAddress(new IPv4Address(ip));
		bean.setNetworkMask(new IPv4Address("255.255.255.0"));
		bean.setGatewayAddress(gateway == null ? null : new IPv4Address(gateway));
		for (InetInterfaceLinkMode mode : LINK_MODES) {
			bean.getSupportedLinkModes().add(mode);
		}
	}

	private static int interfaceCount(String frameModelId) {
		FrameModel model = FrameModel.getModel(frameModelId);
		if (model == FrameModel.KALEIDO_EXPANDED) {
			return 4;
		}
		return model == FrameModel.STBP ? 1 : 2;
	}

	/** The card interfaces of a model, keeping the settings of those already there. */
	private static InetInterfaceConfigBean[] interfacesFor(String frameModelId, InetInterfaceConfigBean[] existing) {
		FrameModel model = FrameModel.getModel(frameModelId);
		InetInterfaceConfigBean[] interfaces = new InetInterfaceConfigBean[interfaceCount(frameModelId)];
		for (int i = 0; i < interfaces.length; i++) {
			if (i < existing.length && ("eth" + i).equals(existing[i].getName())) {
				interfaces[i] = existing[i];
				continue;
			}
			InetInterfaceConfigBean bean = new InetInterfaceConfigBean("eth" + i);
			setAddress(bean, "192.168.10." + (21 + i), model == FrameModel.AXO2 ? "192.168.10.1" : null);
			bean.setConfiguredLinkMode(LINK_MODES[i == 0 ? 0 : 1]);
			if (model == FrameModel.RAINBOW && i == 1) {
				bean.setActive(false);
			}
			if (model == FrameModel.AXO2) {
				bean.setDensiteFrameSlotNumber(Integer.toString(3 + i));
				bean.setDensiteControllerAddress(new IPv4Address("192.168.10.5"));
			}
			interfaces[i] = bean;
		}
		return interfaces;
	}

	/** The configured link modes by their full names, and the modes the links came up with. */
	private static void detectLinks(NetworkConfigBean config) {
		List<InetInterfaceConfigBean> beans = new ArrayList<InetInterfaceConfigBean>();
		beans.add(config.getSystemAddress());
		beans.add(config.getStbDataAddress());
		for (InetInterfaceConfigBean bean : config.getInetInterfaceConfigs()) {
			beans.add(bean);
		}
		for (InetInterfaceConfigBean bean : beans) {
			InetInterfaceLinkMode configured = bean.getConfiguredLinkMode();
			for (InetInterfaceLinkMode mode : LINK_MODES) {
				if (configured != null && mode.equals(configured)) {
					configured = mode;
				}
			}
			if (configured == null || configured.getId() == null || configured.getId().length() == 0) {
				configured = LINK_MODES[0];
			}
			bean.setConfiguredLinkMode(configured);
			bean.setDetectedLinkMode(!bean.isActive() ? null : configured.equals(LINK_MODES[0]) ? LINK_MODES[1] : configured);
		}
	}

	/** A deep copy, as a copy received over JMX: it starts unchanged. */
	@SuppressWarnings("unchecked")
	private static <T extends Serializable> T copy(T object) {
		if (object == null) {
			return null;
		}
		try {
			ByteArrayOutputStream bytes = new ByteArrayOutputStream();
			ObjectOutputStream out = new ObjectOutputStream(bytes);
			out.writeObject(object);
			out.close();
			return (T) new ObjectInputStream(new ByteArrayInputStream(bytes.toByteArray())).readObject();
		} catch (IOException | ClassNotFoundException e) {
			throw new IllegalStateException("Cannot copy " + object, e);
		}
	}

	@Override
	public void poke() {
	}

	@Override
	public String getSoftwareVersion() {
		return "5.10.1";
	}

	@Override
	public synchronized NetworkConfigBean[] getMachineConfig(boolean master) {
		followFrameModel();
		return new NetworkConfigBean[] { copy(machineConfig) };
	}

	@Override
	public synchronized void setMachineConfig(NetworkConfigBean[] config) throws VroomException {
		if (config == null || config.length == 0 || config[0] == null) {
			throw new VroomException("No machine configuration given", 1);
		}
		followFrameModel();
		NetworkConfigBean pending = copy(config[0]);
		String modelId = pending.getFrameModelId();
		if (FrameModel.getModel(modelId) == null) {
			throw new VroomException("Unknown frame model '" + modelId + "'", 1);
		}
		if (!modelId.equals(machineConfig.getFrameModelId())) {
			changeFrameModel(modelId);
		}
		pending.setInetInterfaceConfigs(interfacesFor(modelId, pending.getInetInterfaceConfigs()));
		pendingMachineConfig = pending;
	}

	private static boolean isExpansion(String from, String to) {
		return ("2".equals(from) || "3".equals(from)) && ("2".equals(to) || "3".equals(to));
	}

	/** Only the Kaleido expansion changes the model of a running frame. */
	private void changeFrameModel(String modelId) throws VroomException {
		String current = machineConfig.getFrameModelId();
		if (!isExpansion(current, modelId)) {
			throw new VroomException("The frame model cannot change from '" + current + "' to '" + modelId + "'", 1);
		}
		reshape(modelId);
		System.setProperty(NativeInfo.FRAME_MODEL_PROPERTY, modelId);
		event("expansion " + ("3".equals(modelId) ? "enabled" : "disabled") + ": frame model " + current + " -> " + modelId);
	}

	private void reshape(String modelId) {
		machineConfig.setFrameModelId(modelId);
		machineConfig.setInetInterfaceConfigs(interfacesFor(modelId, machineConfig.getInetInterfaceConfigs()));
		detectLinks(machineConfig);
	}

	/**
	 * Follows the frame model setting when it changed from outside (the frame now runs as another
	 * model): the expansion keeps the settings, another model starts from its own defaults.
	 */
	private void followFrameModel() {
		String modelId = NativeInfo.getFrameModelId();
		String current = machineConfig.getFrameModelId();
		if (modelId.equals(current)) {
			return;
		}
		if (isExpansion(current, modelId)) {
			reshape(modelId);
		} else {
			machineConfig = defaultConfig(modelId);
		}
		pendingMachineConfig = null;
		event("frame model setting changed: " + current + " -> " + modelId);
	}

	@Override
	public synchronized NTPConfigBean getNTPConfig() {
		return copy(ntpConfig);
	}

	@Override
	public synchronized void setNTPConfig(NTPConfigBean config) throws VroomException {
		if (config == null || config.getTimeZone() == null) {
			throw new VroomException("No time zone given", 1);
		}
		if (config.isSynchronizationEnabled() && config.getNtpServerIP() == null) {
			throw new VroomException("NTP synchronisation needs a server address", 1);
		}
		pendingNtpConfig = copy(config);
	}

	@Override
	public synchronized BackupScheduleConfigBean getBackupScheduleConfig() {
		return copy(backupSchedule);
	}

	@Override
	public synchronized void setBackupScheduleConfig(BackupScheduleConfigBean config) throws VroomException {
		pendingBackupSchedule = copy(config);
	}

	@Override
	public synchronized String getAdminPassword() {
		return adminPassword;
	}

	@Override
	public synchronized void setAdminPassword(String md5Password) throws VroomException {
		if (md5Password == null || !md5Password.matches("[0-9a-fA-F]{32}")) {
			throw new VroomException("The password must be given as an MD5 hex digest", 1);
		}
		pendingPassword = md5Password.toLowerCase();
	}

	@Override
	public synchronized void apply(boolean force) throws VroomException {
		followFrameModel();
		if (!force) {
			List<String> silent = silentPeers();
			if (!silent.isEmpty()) {
				event("apply refused: cluster peers not answering " + silent);
				throw new VroomException("Some cluster peers do not answer: " + String.join(", ", silent), 2);
			}
		}
		List<String> applied = new ArrayList<String>();
		if (pendingMachineConfig != null) {
			machineConfig = pendingMachineConfig;
			detectLinks(machineConfig);
			applied.add("network (system name " + machineConfig.getSystemName() + ", "
					+ machineConfig.getSystemAddress().getIpAddress() + ")");
		}
		if (pendingNtpConfig != null) {
			ntpConfig = pendingNtpConfig;
			if (ntpConfig.isSynchronizationEnabled()) {
				clockOffset = 0;
			}
			applied.add("time (zone " + ntpConfig.getTimeZone().getID() + ", NTP "
					+ (ntpConfig.isSynchronizationEnabled() ? "from " + ntpConfig.getNtpServerIP() : "off") + ")");
		}
		if (pendingBackupSchedule != null) {
			backupSchedule = pendingBackupSchedule;
			applied.add("backup schedule");
		}
		if (pendingPassword != null) {
			adminPassword = pendingPassword;
			applied.add("admin password");
		}
		if (pendingClockOffset != null) {
			clockOffset = pendingClockOffset;
			applied.add("date (" + getCurrentDate().getTime() + ")");
		}
		pendingMachineConfig = null;
		pendingNtpConfig = null;
		pendingBackupSchedule = null;
		pendingPassword = null;
		pendingClockOffset = null;
		event("apply" + (force ? " (forced)" : "") + ": " + (applied.isEmpty() ? "nothing pending" : String.join(", ", applied)));
	}

	/** The configured peers that refuse or ignore a TCP connection for 500 ms. */
	private static List<String> silentPeers() {
		List<String> silent = new ArrayList<String>();
		for (String peer : System.getProperty(CLUSTER_PEERS_PROPERTY, "").split(",")) {
			peer = peer.trim();
			if (peer.length() == 0) {
				continue;
			}
			int colon = peer.lastIndexOf(':');
			try (Socket socket = new Socket()) {
				socket.connect(new InetSocketAddress(peer.substring(0, colon), Integer.parseInt(peer.substring(colon + 1))), 500);
			} catch (Exception e) {
				silent.add(peer);
			}
		}
		return silent;
	}

	@Override
	public synchronized Calendar getCurrentDate() {
		Calendar now = Calendar.getInstance(ntpConfig.getTimeZone());
		now.setTimeInMillis(System.currentTimeMillis() + clockOffset);
		return now;
	}

	@Override
	public synchronized void setCurrentDate(Calendar date) throws VroomException {
		if (date == null) {
			throw new VroomException("No date given", 1);
		}
		pendingClockOffset = date.getTimeInMillis() - System.currentTimeMillis();
	}

	@Override
	public synchronized boolean hasPendingDateChange() {
		return pendingClockOffset != null;
	}

	@Override
	public synchronized String getCurrentLocale() {
		return locale;
	}

	/** Takes effect at once: no pending change would show it. */
	@Override
	public synchronized void setCurrentLocale(String locale) throws VroomException {
		for (String known : LOCALES) {
			if (known.equals(locale)) {
				if (!known.equals(this.locale)) {
					event("locale " + this.locale + " -> " + locale);
				}
				this.locale = known;
				return;
			}
		}
		throw new VroomException("Unknown locale '" + locale + "'", 1);
	}

	@Override
	public String[] listAvailableLocales() {
		return LOCALES.clone();
	}

	@Override
	public String[] listAvailableTimeZoneIDs() {
		return TimeZone.getAvailableIDs();
	}

	@Override
	public boolean isTimeConfigurable() {
		return true;
	}

	@Override
	public void checkAndAcquireUpdateLock(String processName) throws UpdateLockManager.LockNotAvailable {
		updateLock.acquire(processName);
		event("update lock taken by '" + processName + "'");
	}

	@Override
	public void releaseUpdateLock(String processName) {
		String holder = updateLock.getHolder();
		updateLock.release(processName);
		event(processName.equals(holder) ? "update lock released by '" + processName + "'"
				: "update lock release by '" + processName + "' ignored: " + (holder == null ? "not held" : "held by '" + holder + "'"));
	}

	@Override
	public void rebootFrame() throws VroomException {
		event("reboot: the frame would restart now (simulated, no command run)");
		restartCards();
	}

	@Override
	public void shutdownFrame() throws VroomException {
		event("shutdown: the frame would power off now (simulated, no command run)");
	}

	@Override
	public SystemSnapshotConfig getSystemSnapshotConfig() {
		File file = new File(System.getProperty(HOME_PROPERTY, "stubs/appliance"), "SystemSnapshotConfig.xml");
		try {
			return new SystemSnapshotConfig(file);
		} catch (Exception e) {
			throw new RuntimeException("Cannot read " + file.getAbsolutePath() + ": " + e, e);
		}
	}

	/** A zip of the committed settings, in a temporary file that replaces the previous one. */
	@Override
	public synchronized URL getDatabaseSnapshoot() {
		try {
			if (databaseSnapshot != null) {
				databaseSnapshot.delete();
			}
			databaseSnapshot = File.createTempFile("database-snapshot", ".zip");
			databaseSnapshot.deleteOnExit();
			try (ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(databaseSnapshot))) {
				addText(zip, "network.txt", describe(machineConfig));
				addText(zip, "time.txt", "timeZone=" + ntpConfig.getTimeZone().getID() + "\nntpEnabled=" + ntpConfig.isSynchronizationEnabled()
						+ "\nntpServer=" + ntpConfig.getNtpServerIP() + "\nclockOffsetMs=" + clockOffset + "\nlocale=" + locale + "\n");
				addText(zip, "users.txt", "admin:" + adminPassword + "\n");
				addText(zip, "snapshot.txt", "Database snapshot taken " + new Date() + " (software " + getSoftwareVersion() + ")\n");
			}
			return databaseSnapshot.toURI().toURL();
		} catch (IOException e) {
			throw new RuntimeException("Cannot write the database snapshot", e);
		}
	}

	private static void addText(ZipOutputStream zip, String name, String text) throws IOException {
		zip.putNextEntry(new ZipEntry(name));
		zip.write(text.getBytes(StandardCharsets.UTF_8));
		zip.closeEntry();
	}

	private static String describe(NetworkConfigBean config) {
		StringBuilder text = new StringBuilder();
		text.append("systemName=").append(config.getSystemName()).append('\n');
		text.append("frameModelId=").append(config.getFrameModelId()).append('\n');
		text.append("nameResolution=").append(config.isNameResolutionEnabled()).append('\n');
		text.append("systemFrameRate50Hz=").append(config.isSystemFrameRate50Hz()).append('\n');
		describe(text, config.getSystemAddress());
		describe(text, config.getStbDataAddress());
		for (InetInterfaceConfigBean bean : config.getInetInterfaceConfigs()) {
			describe(text, bean);
		}
		return text.toString();
	}

	private static void describe(StringBuilder text, InetInterfaceConfigBean bean) {
		String prefix = bean.getName() + ".";
		text.append(prefix).append("active=").append(bean.isActive()).append('\n');
		text.append(prefix).append("address=").append(bean.getIpAddress()).append('\n');
		text.append(prefix).append("netmask=").append(bean.getNetworkMask()).append('\n');
		text.append(prefix).append("gateway=").append(bean.getGatewayAddress()).append('\n');
		text.append(prefix).append("linkMode=").append(bean.getConfiguredLinkMode() == null ? null : bean.getConfiguredLinkMode().getId()).append('\n');
		if (bean.getDensiteFrameSlotNumber() != null) {
			text.append(prefix).append("densiteSlot=").append(bean.getDensiteFrameSlotNumber()).append('\n');
			text.append(prefix).append("densiteController=").append(bean.getDensiteControllerAddress()).append('\n');
		}
	}
}
