/*
 * Checks that the look-and-feel and page content services follow the frame.model property:
 * stylesheet, frame model flag and version title for models 0 and 5, HTML pages fetched by name
 * with null for an unknown name, and help text wrapped in a title block and a text block.
 */
package com.briberia.xadmin.server;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.briberia.xadmin.client.model.LookAndFeelTransferObject;

import org.junit.Test;

/**
 * Opening the UI, the HTML pages and the help of each page.
 */
public class PageServicesTest {

	@Test
	public void uiOpensWithTheLookAndTitleOfTheFrameModel() throws Exception {
		// XAdminInit is initialised only on this first harness; the model 5 harness below just
		// sets the new frame.model value.
		ServletHarness kaleido = new ServletHarness("0");
		kaleido.init(new XAdminInit());
		LookAndFeelTransferObject look = kaleido.rpc(new LookAndFeelServiceImpl()).getLookAndFeelTransferObject();
		assertEquals("stylesheet.css", look.getStylesheetName());
		assertTrue(look.getFrameModel().isFrameModelKaleido());
		assertEquals("XAdmin - 5.10.1", kaleido.rpc(new PageContentServiceImpl()).getVersion());

		ServletHarness stbp = new ServletHarness("5");
		look = stbp.rpc(new LookAndFeelServiceImpl()).getLookAndFeelTransferObject();
		assertEquals("EVStylesheet.css", look.getStylesheetName());
		assertTrue(look.getFrameModel().isFrameModelSTBP());
		assertEquals("EdgeVision Admin - 5.10.1", stbp.rpc(new PageContentServiceImpl()).getVersion());
	}

	@Test
	public void htmlPagesAreServed() throws Exception {
		PageContentServiceImpl service = new ServletHarness("5").rpc(new PageContentServiceImpl());
		assertTrue(service.getHTML("Support").contains("SystemSnapshotService?part=all"));
		assertTrue(service.getHTML("EVDocs").contains("Documentation"));
		assertNull(service.getHTML("NoSuchPage"));
	}

	@Test
	public void helpIsWrappedAndTakesTheEdgeVisionPrefixOnTheProbe() throws Exception {
		String help = new ServletHarness("0").rpc(new PageContentServiceImpl()).getHelp("Status");
		assertTrue(help.startsWith("<div id=\"help-title\">Help</div>\n<div id=\"help-text\">\n"));
		assertTrue(help.contains("multi-viewer"));
		PageContentServiceImpl stbp = new ServletHarness("5").rpc(new PageContentServiceImpl());
		assertTrue(stbp.getHelp("Status").contains("EdgeVision"));
		// Frame model 5 has no help for UpgradePage, so getHelp returns null rather than an empty
		// wrapper.
		assertNull(stbp.getHelp("UpgradePage"));
	}
}
