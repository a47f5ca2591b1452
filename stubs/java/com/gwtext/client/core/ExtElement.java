// Stand-in for gwt-ext's ExtElement (what Panel.getEl() returns), written from the callers:
// mask(text) lays a "Loading..."-style overlay over the element, unmask() removes it.
package com.gwtext.client.core;

import com.google.gwt.dom.client.Document;
import com.google.gwt.dom.client.Element;

public class ExtElement {
	private final Element element;
	private Element mask;
	private Element maskMsg;

	public ExtElement(Element element) {
		this.element = element;
	}

	public void mask(String msg) {
		if (mask == null) {
			mask = Document.get().createDivElement();
			mask.setClassName("x-mask");
			maskMsg = Document.get().createDivElement();
			maskMsg.setClassName("x-mask-msg");
			mask.appendChild(maskMsg);
			element.appendChild(mask);
		}
		maskMsg.setInnerText(msg);
	}

	public void unmask() {
		if (mask != null) {
			mask.removeFromParent();
			mask = null;
			maskMsg = null;
		}
	}
}
