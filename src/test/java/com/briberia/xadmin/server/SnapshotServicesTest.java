/*
 * Starts the appliance once for the class, with frame model 0 and the webapp served from
 * src/main/webapp, then fetches pages over HTTP on port 8080: the full snapshot zip, the physical
 * layout on its own, and the hex dump of shared memory, whole and limited to byte ranges.
 */
package com.briberia.xadmin.server;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.briberia.appliance.Appliance;

import java.io.InputStream;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import org.apache.commons.io.IOUtils;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The system snapshot download and the shared memory dump, over HTTP from the appliance
 * serving the web application as web.xml describes it.
 */
public class SnapshotServicesTest {

	@BeforeClass
	public static void startAppliance() throws Exception {
		System.setProperty("frame.model", "0");
		System.setProperty("appliance.war", "src/main/webapp");
		Appliance.main(new String[0]);
	}

	private static String get(String path) throws Exception {
		try (InputStream in = new URL("http://127.0.0.1:8080/XAdmin/" + path).openStream()) {
			return IOUtils.toString(in);
		}
	}

	@Test
	public void snapshotZipHoldsTheFrameAndEachCard() throws Exception {
		Map<String, String> entries = new HashMap<String, String>();
		// Reading as ISO-8859-1 maps every byte to one character, so binary entries such as the
		// screen captures can sit in the string map.
		try (ZipInputStream zip = new ZipInputStream(new URL("http://127.0.0.1:8080/XAdmin/SystemSnapshotService?part=all").openStream())) {
			for (ZipEntry e; (e = zip.getNextEntry()) != null;) {
				entries.put(e.getName(), IOUtils.toString(zip, "ISO-8859-1"));
			}
		}
		assertTrue(entries.get("PhysicalLayout.txt").contains("Kaleido Frame A"));
		assertTrue(entries.containsKey("DatabaseSnapshot.zip"));
		// The card folder is named after the card rather than fixed, so it is taken from the first
		// entry that ends in /dmesg, and every other card part is looked up under it.
		String card = entries.keySet().stream().filter(n -> n.endsWith("/dmesg")).findFirst().get().replace("/dmesg", "");
		for (String part : new String[] { "/vroom/VMHealthReport.txt", "/vroom/system.properties", "/8084/VMHealthReport.txt",
				"/8085/system.properties", "/screencapture_head0.jpg", "/screencapture_head1.jpg", "/etc/os-release",
				"/etc/skel/.bashrc", "/uname.txt", "/uptime.txt", "/debian_version-listing.txt", "/etc/debian_version",
				"/SharedMemorySnapshot" }) {
			assertTrue(part, entries.containsKey(card + part));
		}
		assertTrue(entries.get(card + "/vroom/VMHealthReport.txt").startsWith("Memory report:"));
		String log = entries.get("snapshot.log");
		// The slow item has a 1000 ms limit against its 5-second sleep, so it shows up in the log
		// and its output entry is missing.
		assertTrue(log.contains("'sleep 5; echo done') did not return after 1000 milliseconds"));
		assertTrue(!entries.containsKey(card + "/slow-command.txt"));
		assertTrue("items run in their order", log.indexOf("/etc/skel") < log.indexOf("uptime.txt"));
	}

	@Test
	public void physicalLayoutAloneIsText() throws Exception {
		assertTrue(get("SystemSnapshotService?part=physicalLayout").contains("Kaleido Virtual Frame"));
		assertTrue("only this machine is reached", get("SystemSnapshotService?part=physicalLayout&ip=127.0.0.2").contains("Kaleido Virtual Frame"));
	}

	@Test
	public void sharedMemoryDumpSkipsTheHeaderAndShowsTheRange() throws Exception {
		String all = get("shm");
		assertTrue("the dump starts after the 32-byte header", all.contains("<BR>\n00000000 0000 0000 7368 6d20 7374 616e 642d 696e "));
		// The range accepts hex and decimal bounds: 0x12 is 18 and 33 is decimal, so rows 0x10 and
		// 0x20 appear, with every byte outside 18 to 33 shown as XX.
		String range = get("shm?range=0x12-33");
		assertEquals("<BR>\n00000010 XXXX 0010 7368 6d20 7374 616e 642d 696e <BR>\n00000020 0000 XXXX XXXX XXXX XXXX XXXX XXXX XXXX </div></BODY>",
				range.substring(range.indexOf("<BR>\n0000")).trim());
		String one = get("shm?range=17");
		// A single number shows one byte: 17 is 0x11, the second byte of row 0x10.
		assertTrue(one.contains("00000010 XX00 XXXX XXXX XXXX XXXX XXXX XXXX XXXX "));
		// After the switch to model 5, offset 0 shows header bytes; the finally block puts 0 back
		// for the other tests.
		System.setProperty("frame.model", "5");
		try {
			assertTrue("the probe keeps the header", get("shm?range=0-1").contains("00000000 4b58 XXXX "));
		} finally {
			System.setProperty("frame.model", "0");
		}
	}
}
