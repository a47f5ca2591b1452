/*
 * Runs single snapshot items against the loopback address, writes them into an in-memory zip and
 * reads it back, checking entry names, stored output, and what the snapshot log records when a
 * command fails, times out or has an unknown type. The fields keep growing across snap calls, so a
 * test that snaps twice sees the entries of both.
 */
package com.briberia.xadmin.server;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.StringWriter;
import java.net.InetAddress;
import java.util.ArrayList;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;
import java.util.zip.ZipOutputStream;

import org.apache.commons.io.IOUtils;
import org.junit.Test;

/**
 * Snapshot items run on the card through the ssh and scp of stubs/bin.
 */
public class ItemToSnapTest {

	private final StringWriter snapshotLog = new StringWriter();
	private final List<String> entries = new ArrayList<String>();
	private final List<String> contents = new ArrayList<String>();

	/**
	 * Builds an item named out.txt for card1 and closes the zip stream before reading it back so
	 * that every entry is finished and flushed; the entry names and texts are appended in zip
	 * order.
	 */
	private void snap(String type, String cmd, String path, boolean directory, int timeout) throws Exception {
		ItemToSnap item = new ItemToSnap();
		item.setType(type);
		item.setName("out.txt");
		item.setCmd(cmd);
		item.setPath(path);
		item.setDirectory(directory);
		item.setTimeout(timeout);
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		ZipOutputStream out = new ZipOutputStream(bytes);
		item.snap(InetAddress.getLoopbackAddress(), out, snapshotLog, "card1");
		out.close();
		ZipInputStream in = new ZipInputStream(new ByteArrayInputStream(bytes.toByteArray()));
		for (ZipEntry e; (e = in.getNextEntry()) != null;) {
			entries.add(e.getName());
			contents.add(IOUtils.toString(in));
		}
	}

	@Test
	public void commandWithinItsTimeLimitIsStoredWithItsErrorOutput() throws Exception {
		snap("command", "echo hello; echo oops >&2", null, false, 5000);
		// Standard error becomes a second entry named after the item with .err appended, and both
		// sit under the card folder.
		assertEquals("[card1/out.txt, card1/out.txt.err]", entries.toString());
		assertEquals("hello\n", contents.get(0));
		assertEquals("oops\n", contents.get(1));
	}

	@Test
	public void commandPastItsTimeLimitIsLoggedAndLeftOut() throws Exception {
		long start = System.currentTimeMillis();
		snap("command", "sleep 5", null, false, 500);
		// Staying under 4 seconds shows the 5-second sleep was cut off at the 500 ms limit rather
		// than waited out.
		assertTrue(System.currentTimeMillis() - start < 4000);
		assertTrue(entries.isEmpty());
		assertTrue(snapshotLog.toString().contains("did not return after 500 milliseconds"));
	}

	@Test
	public void commandWithoutTimeLimitThatFailsIsLoggedOnly() throws Exception {
		// With -1 as the timeout the command runs without a limit; exit code 3 keeps its output
		// out of the zip, and the log gets the code and the stderr text.
		snap("command", "echo broken >&2; exit 3", null, false, -1);
		assertTrue(entries.isEmpty());
		assertTrue(snapshotLog.toString().contains("ssh returned 3"));
		assertTrue(snapshotLog.toString().contains("broken"));
	}

	@Test
	public void fileAndFolderAreCopiedUnderTheirPath() throws Exception {
		snap("fileandcommand", "true", "/etc/hostname", false, -1);
		snap("file", null, "/etc/skel", true, -1);
		assertTrue(entries.contains("card1/etc/hostname"));
		assertTrue(entries.stream().anyMatch(e -> e.startsWith("card1/etc/skel/")));
	}

	@Test
	public void unknownTypeIsLogged() throws Exception {
		snap("other", null, null, false, -1);
		assertTrue(snapshotLog.toString().contains("Snapshot item type \"other\" is invalid"));
	}
}
