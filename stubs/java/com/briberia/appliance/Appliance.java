/*
 * Stand-in for the appliance (the multi-viewer frame) that XAdmin administers: one program that
 * plays the frame on 127.0.0.1 only. startJmx() puts the frame's MBeans (XAdmin, DAQ management,
 * executive management, the option manager and two head proxies) in the platform MBeanServer and
 * exposes it through RMI JMX connector servers on ports 8084, 8085 and 8086; main() also serves,
 * with an embedded Jetty on port 8080, the XAdmin war at /XAdmin and the frame's own /logs and
 * /log-servlet/screen pieces.
 *
 * Settings: system property "frame.model" (NativeInfo, default "0"), "appliance.home" (folder of
 * the equipment data file and SystemSnapshotConfig.xml, default "stubs/appliance"),
 * "appliance.war" (exploded war, default "target/XAdmin"), "appliance.clusterPeers" (read by
 * LocalXAdmin at apply), and the shared-memory buffer path from system property or environment
 * variable "KX_SHM" (default /tmp/appliance-shm.bin; the kxoutil stand-in reads the environment
 * variable).
 */
package com.briberia.appliance;

import com.briberia.adapter.vroom.proxy.mbeans.HeadProxyMBean;
import com.briberia.adapter.vroom.server.mbeans.LocalXAdmin;
import com.briberia.adapter.vroom.server.mbeans.XAdminMBean;
import com.briberia.adapters.agent.option.OptionManagerMBean;
import com.briberia.commons.lang.NativeInfo;
import com.briberia.executive.ExecutiveManagementMBean;
import com.briberia.monako.daq.spi.DAQManagementMBean;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.Serializable;
import java.lang.management.ManagementFactory;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.rmi.registry.LocateRegistry;
import java.rmi.server.RMIServerSocketFactory;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import javax.management.MBeanServer;
import javax.management.ObjectName;
import javax.management.StandardMBean;
import javax.management.remote.JMXConnectorServer;
import javax.management.remote.JMXConnectorServerFactory;
import javax.management.remote.JMXServiceURL;
import javax.management.remote.rmi.RMIConnectorServer;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.eclipse.jetty.server.Server;
import org.eclipse.jetty.server.ServerConnector;
import org.eclipse.jetty.server.handler.ContextHandlerCollection;
import org.eclipse.jetty.servlet.ServletContextHandler;
import org.eclipse.jetty.webapp.WebAppContext;

public class Appliance {

	private static final Log log = LogFactory.getLog(Appliance.class);

	public static final int[] JMX_PORTS = { 8084, 8085, 8086 };
	public static final int HTTP_PORT = 8080;
	public static final String HOST = "127.0.0.1";
	public static final int SHM_HEADER_SIZE = 32;
	public static final int SHM_DATA_SIZE = 4096;

	private static final long startTime = System.currentTimeMillis();
	private static final List<String> events = new ArrayList<String>();
	private static final List<JMXConnectorServer> connectorServers = new ArrayList<JMXConnectorServer>();
	private static boolean jmxStarted;

	public static void main(String[] args) throws Exception {
		System.setProperty("java.awt.headless", "true");
		startJmx();
		startWeb();
		log.info("Appliance ready: frame model " + NativeInfo.getFrameModelId());
	}

	/** Adds a line to the frame's kernel-style event log (the dmesg report). */
	public static void event(String message) {
		long elapsed = System.currentTimeMillis() - startTime;
		String line = String.format("[%5d.%03d000] %s", elapsed / 1000, elapsed % 1000, message);
		synchronized (events) {
			events.add(line);
		}
		log.info(message);
	}

	static String eventLog() {
		synchronized (events) {
			return String.join("\n", events) + "\n";
		}
	}

	public static File sharedMemoryFile() {
		String path = System.getProperty("KX_SHM", System.getenv("KX_SHM"));
		return new File(path == null || path.length() == 0 ? "/tmp/appliance-shm.bin" : path);
	}

	static File home() {
		return new File(System.getProperty(LocalXAdmin.HOME_PROPERTY, "stubs/appliance"));
	}

	/**
	 * Starts the JMX side: every MBean and the three connector servers. A second call in the same
	 * JVM does nothing.
	 */
	public static synchronized void startJmx() throws Exception {
		if (jmxStarted) {
			return;
		}
		System.setProperty("java.rmi.server.hostname", HOST);
		event("frame model " + NativeInfo.getFrameModelId() + " starting");
		Equipment equipment = Equipment.load(new File(home(), Equipment.FILE_NAME));
		File sharedMemory = writeSharedMemory();
		ApplianceXAdmin xadmin = new ApplianceXAdmin(equipment);

		MBeanServer server = ManagementFactory.getPlatformMBeanServer();
		register(server, XAdminMBean.MBEAN_NAME, xadmin, XAdminMBean.class);
		register(server, DAQManagementMBean.MBEAN_NAME, new DAQManagement(equipment, sharedMemory), DAQManagementMBean.class);
		register(server, ExecutiveManagementMBean.MBEAN_NAME, new ExecutiveManagement(equipment, xadmin), ExecutiveManagementMBean.class);
		register(server, OptionManagerMBean.MBEAN_NAME, new LicenceServer(equipment), OptionManagerMBean.class);
		for (int head = 0; head < 2; head++) {
			register(server, HeadProxyMBean.MBEAN_NAME + head, new HeadProxy(head), HeadProxyMBean.class);
		}

		LoopbackSocketFactory sockets = new LoopbackSocketFactory();
		for (int port : JMX_PORTS) {
			LocateRegistry.createRegistry(port, null, sockets);
			Map<String, Object> environment = new HashMap<String, Object>();
			environment.put(RMIConnectorServer.RMI_SERVER_SOCKET_FACTORY_ATTRIBUTE, sockets);
			JMXServiceURL url = new JMXServiceURL("service:jmx:rmi://" + HOST + ":" + port + "/jndi/rmi://" + HOST + ":" + port + "/jmxrmi");
			JMXConnectorServer connectorServer = JMXConnectorServerFactory.newJMXConnectorServer(url, environment, server);
			connectorServer.start();
			connectorServers.add(connectorServer);
			event("JMX connector server listening on " + HOST + ":" + port);
		}
		jmxStarted = true;
	}

	private static <T> void register(MBeanServer server, String name, T implementation, Class<T> type) throws Exception {
		server.registerMBean(new StandardMBean(implementation, type), new ObjectName(name));
	}

	/**
	 * Writes the shared-memory buffer: a 32-byte header (magic "KXSHM", version, data size, frame
	 * model, time written) then rows of 16 bytes, each its own offset (4 bytes, big-endian) and
	 * the text "shm stand-in".
	 */
	private static File writeSharedMemory() throws IOException {
		File file = sharedMemoryFile();
		ByteBuffer buffer = ByteBuffer.allocate(SHM_HEADER_SIZE + SHM_DATA_SIZE);
		buffer.put("KXSHM\0\0\0".getBytes(StandardCharsets.US_ASCII));
		buffer.putInt(1).putInt(SHM_DATA_SIZE);
		String model = NativeInfo.getFrameModelId();
		buffer.putInt(model.matches("\\d+") ? Integer.parseInt(model) : -1);
		buffer.putLong(System.currentTimeMillis()).putInt(0);
		byte[] row = "shm stand-in".getBytes(StandardCharsets.US_ASCII);
		for (int offset = 0; offset < SHM_DATA_SIZE; offset += 16) {
			buffer.putInt(offset).put(row);
		}
		try (OutputStream out = new FileOutputStream(file)) {
			out.write(buffer.array());
		}
		event("shared memory buffer written to " + file + " (" + buffer.capacity() + " bytes)");
		return file;
	}

	private static void startWeb() throws Exception {
		if (!ApplianceServlets.LOG_FOLDER.isDirectory() && !ApplianceServlets.LOG_FOLDER.mkdirs()) {
			log.warn("Cannot create the log folder " + ApplianceServlets.LOG_FOLDER);
		}
		Server server = new Server();
		ServerConnector connector = new ServerConnector(server);
		connector.setHost(HOST);
		connector.setPort(HTTP_PORT);
		server.addConnector(connector);

		WebAppContext xadmin = new WebAppContext();
		xadmin.setContextPath("/XAdmin");
		xadmin.setWar(new File(System.getProperty("appliance.war", "target/XAdmin")).getAbsolutePath());

		ServletContextHandler own = new ServletContextHandler();
		own.setContextPath("/");
		own.addServlet(ApplianceServlets.LogsServlet.class, "/logs");
		own.addServlet(ApplianceServlets.ScreenServlet.class, "/log-servlet/screen");

		ContextHandlerCollection contexts = new ContextHandlerCollection();
		contexts.addHandler(xadmin);
		contexts.addHandler(own);
		server.setHandler(contexts);
		server.start();
		event("web server listening on " + HOST + ":" + HTTP_PORT);
	}

	/** Server sockets on the loopback address only; equal instances let RMI share a port. */
	static class LoopbackSocketFactory implements RMIServerSocketFactory, Serializable {

		private static final long serialVersionUID = 1L;

		@Override
		public ServerSocket createServerSocket(int port) throws IOException {
			return new ServerSocket(port, 50, InetAddress.getLoopbackAddress());
		}

		@Override
		public boolean equals(Object o) {
			return o instanceof LoopbackSocketFactory;
		}

		@Override
		public int hashCode() {
			return LoopbackSocketFactory.class.hashCode();
		}
	}

	/** The XAdmin MBean of the frame: its events go to the event log, a restart takes the cards away. */
	static class ApplianceXAdmin extends LocalXAdmin {

		private final Equipment equipment;

		ApplianceXAdmin(Equipment equipment) {
			this.equipment = equipment;
		}

		@Override
		protected void event(String message) {
			Appliance.event(message);
		}

		@Override
		protected void restartCards() {
			equipment.takeAway(slot -> true, DAQManagement.RESET_MILLIS, "frame restart");
		}
	}

	/** The executive of the master card. */
	public static class ExecutiveManagement implements ExecutiveManagementMBean {

		private final Equipment equipment;
		private final XAdminMBean xadmin;

		ExecutiveManagement(Equipment equipment, XAdminMBean xadmin) {
			this.equipment = equipment;
			this.xadmin = xadmin;
		}

		@Override
		public int getOurSlot() {
			return equipment.masterSlot();
		}

		@Override
		public InetAddress[] getInetAddresses() {
			try {
				return new InetAddress[] { InetAddress.getByAddress(new byte[] { 127, 0, 0, 1 }) };
			} catch (IOException e) {
				throw new IllegalStateException(e);
			}
		}

		@Override
		public String getSystemName() {
			return xadmin.getMachineConfig(true)[0].getSystemName();
		}

		@Override
		public String getDMesgReport() {
			return eventLog();
		}

		@Override
		public String getSystemPropertiesReport() {
			StringBuilder text = new StringBuilder();
			for (Map.Entry<Object, Object> entry : new TreeMap<Object, Object>(System.getProperties()).entrySet()) {
				text.append(entry.getKey()).append('=').append(entry.getValue()).append('\n');
			}
			return text.toString();
		}
	}

	/** The proxy of one output head. */
	public static class HeadProxy implements HeadProxyMBean {

		private final int head;

		HeadProxy(int head) {
			this.head = head;
		}

		@Override
		public String getSystemPropertiesReport() {
			long uptime = (System.currentTimeMillis() - startTime) / 1000;
			return "head.number=" + head + "\n"
					+ "head.output=DVI-" + (head + 1) + "\n"
					+ "head.resolution=1920x1080@" + (head == 0 ? "60" : "50") + "\n"
					+ "head.frameModel=" + NativeInfo.getFrameModelId() + "\n"
					+ "head.uptimeSeconds=" + uptime + "\n";
		}
	}
}
