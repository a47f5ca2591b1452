/*
 * Checks three client rules without a browser: the system name validator and which message it
 * gives first, the comparator that orders strings by the value of the numbers inside them, and how
 * a frame model id sets the expandable and expanded flags of a network configuration.
 */
package com.briberia.xadmin.client;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.briberia.xadmin.client.model.NetworkConfigTransferObject;
import com.briberia.xadmin.client.statusoption.NumericalStringComparator;
import com.briberia.xadmin.client.util.SystemHostnameValidator;
import com.briberia.xadmin.client.util.ui.InvalidValue;

import java.util.Arrays;
import java.util.List;

import org.junit.Test;

/**
 * The rules the status and system configuration pages rest on.
 */
public class ClientRulesTest {

	/**
	 * Turns the validator's outcome into something comparable: null when the name passes,
	 * otherwise the message of the thrown InvalidValue.
	 */
	private static String message(String name) {
		try {
			SystemHostnameValidator.validate(name);
			return null;
		} catch (InvalidValue e) {
			return e.getMessage();
		}
	}

	@Test
	public void systemNameRulesGiveTheFirstBrokenRule() {
		assertEquals(null, message("Frame-01"));
		assertEquals("The system name cannot be empty.", message(""));
		assertEquals("The system name cannot be empty.", message(null));
		// Eight characters pass ("Frame-01") and nine fail, while "-" is short and non-empty, so
		// the hyphen rule is the first one it breaks.
		assertEquals("The system name is limited to 8 characters.", message("frame-012"));
		assertEquals("The system name cannot start or end with the '-' character.", message("-"));
		assertEquals("The system name cannot start or end with the '-' character.", message("frame-"));
		assertEquals("The system name can only contain the following characters [A-Z a-z 0-9 -]", message("fr_me"));
		assertEquals("The system name can only contain the following characters [A-Z a-z 0-9 -]", message("främe"));
	}

	@Test
	public void numbersInDescriptionsSortByValue() {
		// The null entry sorts first and case is ignored by default, so "video 2" falls between
		// "Video 1" and "Video 2a", and "Video 02b" follows "Video 2a" because both numbers are
		// worth 2.
		List<String> rows = Arrays.asList("Video 10", "video 2", "Video 1", "Fan", "Video 02b", null, "Video 2a");
		rows.sort(new NumericalStringComparator<String>());
		assertEquals(Arrays.asList(null, "Fan", "Video 1", "video 2", "Video 2a", "Video 02b", "Video 10"), rows);
		NumericalStringComparator<String> comparator = new NumericalStringComparator<String>();
		assertTrue(comparator.compare("x100", "x99") > 0);
		// Equal values with different zero padding still differ: the shorter form, a7, comes
		// first.
		assertTrue(comparator.compare("a7", "a007") < 0);
		assertTrue(comparator.compare("a0", "a05") < 0);
		assertEquals(0, comparator.compare("abc", "ABC"));
		assertTrue(new NumericalStringComparator<String>(false).compare("abc", "ABC") > 0);
	}

	@Test
	public void frameModelIdSetsTheExpansionFlags() {
		NetworkConfigTransferObject config = new NetworkConfigTransferObject();
		config.setFrameModelID("3");
		assertTrue(config.isExpandable());
		assertTrue(config.isExpanded());
		config.setFrameModelID("2");
		assertTrue(config.isExpandable());
		assertFalse(config.isExpanded());
		config.setFrameModelID("3");
		// Setting 3 first makes expanded true, so the check below shows that 0 clears expandable
		// but keeps expanded.
		config.setFrameModelID("0");
		assertFalse(config.isExpandable());
		assertTrue("0 leaves expanded as it was", config.isExpanded());
		config.setFrameModelID("4");
		assertFalse(config.isExpandable());
		assertEquals("4", config.getFrameModelID());
		try {
			config.setFrameModelID("x");
			fail();
		} catch (NumberFormatException e) {
			assertEquals("a bad id changes nothing", "4", config.getFrameModelID());
		}
	}
}
