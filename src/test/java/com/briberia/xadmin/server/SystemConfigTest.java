/*
 * Drives the page content service through system configuration. Saved network, time and password
 * changes stay pending, show up on reload, and reach the card's XAdmin MBean on port 8086 only
 * after applyChanges. Card rows are string arrays whose columns depend on the frame model, and the
 * tests check those positions for several models. Applied changes outlive the service, so the
 * password test sets the password back at the end.
 */
package com.briberia.xadmin.server;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.briberia.adapter.vroom.server.mbeans.XAdminMBean;
import com.briberia.commons.management.JmxConnectionManager;
import com.briberia.commons.management.MBeanUtils;
import com.briberia.xadmin.client.XAdminException;
import com.briberia.xadmin.client.model.DateTimeTransferObject;
import com.briberia.xadmin.client.model.NetworkConfigTransferObject;

import org.junit.Test;

/**
 * System configuration, Apply settings and the admin password.
 */
public class SystemConfigTest {

	/**
	 * Each call builds a new harness, so the service gets a new session and reads whatever an
	 * earlier service applied.
	 */
	private static PageContentServiceImpl service(String frameModel) throws Exception {
		return new ServletHarness(frameModel).rpc(new PageContentServiceImpl());
	}

	/**
	 * Returns the current time settings with NTP switched on, for tests that save the network and
	 * need a time object to pass along.
	 */
	private static DateTimeTransferObject ntp(PageContentServiceImpl service) {
		DateTimeTransferObject time = service.getTimeDate();
		time.setNtpEnabled(true);
		return time;
	}

	@Test
	public void networkAndTimeAreSavedAsPendingAndKeptAfterApply() throws Exception {
		PageContentServiceImpl service = service("0");
		NetworkConfigTransferObject network = service.getNetworkConfigTransferObject();
		assertEquals("frame-1", network.getSystemName());
		// After the card name at index 0, a row holds label and value pairs: index 2 is the IP
		// address label and index 3 its value.
		assertEquals("Output card 2", network.getCardsIPs()[1][0]);
		assertEquals("IP address", network.getCardsIPs()[1][2]);
		assertFalse(network.isExpandable());
		DateTimeTransferObject time = service.getTimeDate();
		assertTrue(time.isTimeConfigurable());
		assertTrue(time.getLocales().length > 0);

		network.setSystemName("studio2");
		network.getCardsIPs()[1][3] = "192.168.10.99";
		time.setNtpEnabled(false);
		service.saveSystemConfig(network, time);
		assertEquals("a reload shows the pending name", "studio2", service.getNetworkConfigTransferObject().getSystemName());
		assertTrue(service.hasPendingChanges());
		assertTrue(service.changesNeedReboot());
		assertTrue(service.applyChanges(false));
		assertFalse(service.hasPendingChanges());

		// A new service shows the applied values, so they were stored and not just kept in the old
		// session.
		network = service("0").getNetworkConfigTransferObject();
		assertEquals("studio2", network.getSystemName());
		assertEquals("192.168.10.99", network.getCardsIPs()[1][3]);
	}

	@Test
	public void expansionToggleReloadsTheCards() throws Exception {
		PageContentServiceImpl service = service("2");
		assertEquals(2, service.getNetworkConfigTransferObject().getCardsIPs().length);
		// On frame model 2, switching expansion on raises the rows from 2 to 4, and switching it
		// off brings them back to 2.
		NetworkConfigTransferObject expanded = service.toggleExpansion(true);
		assertTrue(expanded.isExpandable() && expanded.isExpanded());
		assertEquals(4, expanded.getCardsIPs().length);
		assertEquals("Output card 4", expanded.getCardsIPs()[3][0]);
		NetworkConfigTransferObject back = service.toggleExpansion(false);
		assertFalse(back.isExpanded());
		assertEquals(2, back.getCardsIPs().length);
	}

	@Test
	public void axo2CardRowsCarryGatewaySlotAndControllerBothWays() throws Exception {
		// The AXO2 page sends the card rows and no STB data port.
		PageContentServiceImpl service = service("6");
		NetworkConfigTransferObject network = service.getNetworkConfigTransferObject();
		String[] row = network.getCardsIPs()[0];
		// Row layout for model 6: 1 enabled flag, 3 address, 5 mask, 7 link mode, 10 and 11
		// detected mode, 13 and 14 supported modes as #-separated codes and labels, 16 gateway, 18
		// slot number, 20 controller address, each value right after its label.
		assertArrayEquals(new String[] { "Card 1", "true", "IP address", "192.168.10.21", "Network mask", "255.255.255.0",
				"Link mode", "auto", "Auto-negotiation", "Detected link mode", "1000,full", "1000 Mb/s full duplex",
				"Supported link modes", "auto#1000,full#100,full#100,half#10,full#",
				"Auto-negotiation#1000 Mb/s full duplex#100 Mb/s full duplex#100 Mb/s half duplex#10 Mb/s full duplex#",
				"Gateway", "192.168.10.1", "Densite frame slot number", "3", "Densite controller IP address", "192.168.10.5" }, row);

		// This page sends no data-port values, so they are nulled here and the save has to accept
		// that.
		network.setStbpDataIP(null);
		network.setStbDataNetworkMask(null);
		network.setStbpDataGateway(null);
		row[1] = "false";
		row[5] = "255.255.0.0";
		row[7] = "100,full";
		row[16] = "192.168.10.254";
		row[18] = "7";
		row[20] = "192.168.10.6";
		service.saveSystemConfig(network, ntp(service));
		service.applyChanges(false);

		row = service("6").getNetworkConfigTransferObject().getCardsIPs()[0];
		assertEquals("false", row[1]);
		assertEquals("255.255.0.0", row[5]);
		assertEquals("100,full", row[7]);
		assertEquals("192.168.10.254", row[16]);
		assertEquals("7", row[18]);
		assertEquals("192.168.10.6", row[20]);
	}

	@Test
	public void rowLayoutFollowsTheFrameModel() throws Exception {
		// Model 4 rows match model 6 up to index 13 but have no gateway, so index 15 is null;
		// model 0 rows hold an address only, so index 4 is null.
		String[] rainbow = service("4").getNetworkConfigTransferObject().getCardsIPs()[1];
		assertEquals("Ethernet port 2", rainbow[0]);
		assertEquals("false", rainbow[1]);
		assertEquals("Network mask", rainbow[4]);
		assertEquals("auto#1000,full#100,full#100,half#10,full#", rainbow[13]);
		assertNull("only AXO2 has a gateway column", rainbow[15]);
		String[] kaleido = service("0").getNetworkConfigTransferObject().getCardsIPs()[0];
		assertNull("Kaleido cards have an address only", kaleido[4]);

		PageContentServiceImpl stbp = service("5");
		NetworkConfigTransferObject network = stbp.getNetworkConfigTransferObject();
		assertTrue(network.isSystemFrameModelSTBP());
		// Frame model 5 has one card and no rows, so the address goes into frameIP, and after
		// apply the card's first interface carries it.
		assertEquals("a single card sends no rows", 0, network.getCardsIPs().length);
		network.setFrameIP("192.168.10.30");
		stbp.saveSystemConfig(network, ntp(stbp));
		stbp.applyChanges(false);
		XAdminMBean xadmin = JmxConnectionManager.getInstance().getMBeanProxy(MBeanUtils.getURL("127.0.0.1", "8086"), XAdminMBean.MBEAN_NAME, XAdminMBean.class, 1000);
		assertEquals("the card takes the frame address", "192.168.10.30",
				xadmin.getMachineConfig(true)[0].getInetInterfaceConfigs()[0].getIpAddress().getIPString());
	}

	@Test
	public void applyWithSilentClusterPeersAsksToForce() throws Exception {
		PageContentServiceImpl service = service("0");
		service.setAdminPassword("admin2");
		// A peer on port 9 does not answer, so a normal apply fails with MUST_FORCE, names the
		// peer and keeps the changes pending, while a forced apply goes through.
		System.setProperty("appliance.clusterPeers", "127.0.0.1:9");
		try {
			service.applyChanges(false);
			fail();
		} catch (XAdminException e) {
			assertEquals(XAdminException.MUST_FORCE, e.getErrorCode());
			assertTrue(e.getMessage().contains("127.0.0.1:9"));
			assertTrue(service.hasPendingChanges());
			assertTrue(service.applyChanges(true));
			assertFalse(service.hasPendingChanges());
		} finally {
			// Clearing the property keeps later tests from seeing the silent peer.
			System.clearProperty("appliance.clusterPeers");
		}
	}

	@Test
	public void passwordIsPendingWithoutRebootUntilApplied() throws Exception {
		PageContentServiceImpl service = service("0");
		assertFalse(service.hasPendingChanges());
		service.setAdminPassword("secret");
		assertTrue(service.hasPendingChanges());
		assertFalse("a password alone needs no reboot", service.changesNeedReboot());
		service.applyChanges(false);
		XAdminMBean xadmin = JmxConnectionManager.getInstance().getMBeanProxy(MBeanUtils.getURL("127.0.0.1", "8086"), XAdminMBean.MBEAN_NAME, XAdminMBean.class, 1000);
		assertEquals("5eb65d433a752f20d1da4eb86c784c8a", xadmin.getAdminPassword());
		assertFalse(service.hasPendingChanges());
		// Sets the password back to admin and applies it for the tests that follow.
		service.setAdminPassword("admin");
		service.applyChanges(false);
	}
}
