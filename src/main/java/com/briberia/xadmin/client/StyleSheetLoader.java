package com.briberia.xadmin.client;

import com.google.gwt.core.client.GWT;
import com.google.gwt.dom.client.Document;
import com.google.gwt.dom.client.LinkElement;

/**
 * Loads a stylesheet of the module's public folder into the host page.
 */
public class StyleSheetLoader {

	/**
	 * The name is relative to the module base URL, e.g. "stylesheet.css".
	 */
	public static void loadStyleSheet(String styleSheetName) {
		LinkElement link = Document.get().createLinkElement();
		link.setRel("stylesheet");
		link.setType("text/css");
		link.setHref(GWT.getModuleBaseURL() + styleSheetName);
		Document.get().getElementsByTagName("head").getItem(0).appendChild(link);
	}
}
