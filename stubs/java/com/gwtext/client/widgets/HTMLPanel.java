// Stand-in for gwt-ext's HTMLPanel, written from the callers: a Panel whose body shows the HTML
// given to setHtml.
package com.gwtext.client.widgets;

public class HTMLPanel extends Panel {
	public HTMLPanel() {
		setBorder(false);
	}

	public void setHtml(String html) {
		body.setInnerHTML(html);
	}
}
