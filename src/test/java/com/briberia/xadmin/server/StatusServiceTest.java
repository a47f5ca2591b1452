/*
 * Drives the status service of frame model 0 with a fresh harness for each test. It reads frames
 * and slots, loads cards one slot at a time through updateSnapSlot, resets cards and waits for
 * them to come back, and checks that a held update lock blocks a reset. It also reads, enables and
 * disables card options over JMX, including while the option port cannot be reached.
 */
package com.briberia.xadmin.server;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.briberia.monako.sam.snapshot.SnapCard;
import com.briberia.monako.sam.snapshot.SnapEquipment;
import com.briberia.monako.sam.snapshot.SnapOption;
import com.briberia.monako.sam.snapshot.SnapSlot;
import com.briberia.xadmin.client.XAdminException;

import org.junit.Before;
import org.junit.Test;

/**
 * The Status and options page on a Kaleido frame: status, reset and options.
 */
public class StatusServiceTest {

	private ServletHarness harness;
	private StatusServiceImpl service;

	@Before
	public void setUp() throws Exception {
		harness = new ServletHarness("0");
		service = harness.rpc(new StatusServiceImpl());
	}

	/**
	 * Reads the equipment again on every call, so the slot returned reflects the current state.
	 */
	private SnapSlot slot(int frame, int index) {
		return service.getSnapEquipment().getFrames().get(frame).getSlots().get(index);
	}

	/**
	 * Polls updateSnapSlot every 200 ms, up to 100 times (about 20 seconds), and returns the first
	 * card it sees, or null if the card never comes back.
	 */
	private SnapCard cardWhenBack(SnapSlot slot) throws InterruptedException {
		for (int i = 0; i < 100; i++) {
			SnapCard card = service.updateSnapSlot(slot).getCard();
			if (card != null) {
				return card;
			}
			Thread.sleep(200);
		}
		return null;
	}

	@Test
	public void framesSlotsCardsAndMasterAreShown() {
		SnapEquipment equipment = service.getSnapEquipment();
		assertEquals("Kaleido Frame A", equipment.getFrames().get(0).getFriendlyName());
		assertEquals("Kaleido Virtual Frame", equipment.getFrames().get(1).getFriendlyName());
		SnapSlot slot = equipment.getFrames().get(0).getSlots().get(0);
		assertNull("the page loads each card by itself", slot.getCard());
		SnapCard card = service.updateSnapSlot(slot).getCard();
		assertEquals("KX Input 32", card.getFriendlyName());
		assertEquals("KXI-0012345", card.getSerialNumber().getValue());
		assertNull("Slot 3 is empty", service.updateSnapSlot(slot(0, 2)).getCard());
		// getMasterSlot returns an Integer, so it is unboxed before the comparison with 4.
		assertEquals(4, service.getMasterSlot().intValue());
	}

	@Test
	public void resetCardEmptiesTheSlotUntilTheCardIsBack() throws Exception {
		SnapSlot slot = slot(0, 1);
		service.resetCard(slot.getHardSlotID());
		assertNull(service.updateSnapSlot(slot).getCard());
		assertNotNull(cardWhenBack(slot));
	}

	@Test
	public void virtualFrameResetTakesEveryVirtualCard() throws Exception {
		// Hard slot 10 stands for the virtual frame, so both of its slots stay empty until a card
		// returns.
		service.resetCard(10);
		assertNull(service.updateSnapSlot(slot(1, 0)).getCard());
		assertNull(service.updateSnapSlot(slot(1, 1)).getCard());
		assertNotNull(cardWhenBack(slot(1, 0)));
	}

	@Test
	public void resetIsRefusedWhileAnUpdateHoldsTheLock() throws Exception {
		WebAdminVisit visit = service.getVisit();
		visit.checkAndAcquireUpdateLock("XAdmin - Update");
		try {
			service.resetCard(slot(0, 0).getHardSlotID());
			fail();
		} catch (XAdminException e) {
			assertEquals("there is a Live Update running.", e.getMessage());
		} finally {
			visit.releaseUpdateLock("XAdmin - Update");
		}
		// The refused reset must leave the card in place, so it is there straight away with no
		// polling.
		assertNotNull("the card was left alone", service.updateSnapSlot(slot(0, 0)).getCard());
	}

	@Test
	public void optionsShowTheirKeyRefuseNewKeysAndTurnOff() throws Exception {
		SnapCard card = service.updateSnapSlot(slot(0, 0)).getCard();
		SnapOption keyed = card.getOptions().get(0);
		assertEquals("Audio monitoring", keyed.getDescription());
		String serial = card.getSerialNumber().getURI();
		assertEquals("8f3a-21c7-9d04", service.getOptionKey(serial, keyed.getURI()));
		SnapOption closedCaptions = card.getOptions().get(1);
		// Both a refused key and the key 0 for the patterns option come back as null here.
		assertNull("the licence server accepts no key", service.enableOption(card.getURI(), serial, closedCaptions.getURI(), "8f3a-21c7-9d04"));
		SnapOption patterns = card.getOptions().get(3);
		assertNull(service.enableOption(card.getURI(), serial, patterns.getURI(), "0"));

		service.disableOption(card.getURI(), keyed.getURI());
		try {
			assertFalse(service.updateSnapSlot(slot(0, 0)).getCard().getOptions().get(0).isEnabled());
			assertEquals("a disabled option has no key to show", "????????", service.getOptionKey(serial, keyed.getURI()));
		} finally {
			// Re-activating the option lets later tests find it enabled with its key.
			service.getOptionManager().activate(card.getURI(), keyed.getURI());
		}
	}

	/**
	 * Counts live threads named for the JMX client heartbeat, as a measure of open JMX
	 * connections.
	 */
	private static long jmxConnections() {
		return Thread.getAllStackTraces().keySet().stream().filter(t -> t.getName().startsWith("JMX client heartbeat")).count();
	}

	@Test
	public void optionCallsShareOneConnectionAndReportFailures() throws Exception {
		SnapCard card = service.updateSnapSlot(slot(0, 0)).getCard();
		String serial = card.getSerialNumber().getURI();
		String option = card.getOptions().get(0).getURI();
		// The first call may open the connection; the three calls after it must not add another.
		service.getOptionKey(serial, option);
		long connections = jmxConnections();
		for (int i = 0; i < 3; i++) {
			service.getOptionKey(serial, option);
		}
		assertEquals(connections, jmxConnections());
		try {
			service.disableOption("kx://no-such-card", option);
			fail("a refused deactivation reaches the page");
		} catch (XAdminException e) {
			assertTrue(e.getMessage().contains("Unknown card"));
		}

		// Pointing JMV_HEAD1_PORT at port 9 makes the option manager unreachable. Reading a key
		// then gives the ???????? placeholder, enabling gives null, and only disabling throws.
		harness.context.addInitParameter("JMV_HEAD1_PORT", "9");
		assertEquals("????????", service.getOptionKey(serial, option));
		assertNull(service.enableOption(card.getURI(), serial, option, "0"));
		try {
			service.disableOption(card.getURI(), option);
			fail();
		} catch (XAdminException e) {
			assertTrue(e.getMessage().contains("Cannot get OptionManager"));
		}
	}
}
