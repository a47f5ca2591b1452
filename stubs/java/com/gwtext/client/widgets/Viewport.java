// Stand-in for gwt-ext's Viewport, written from the callers: makes the given panel fill the
// browser window.
package com.gwtext.client.widgets;

import com.google.gwt.dom.client.Document;
import com.google.gwt.dom.client.Style;
import com.google.gwt.dom.client.Style.Unit;
import com.google.gwt.user.client.ui.RootPanel;

public class Viewport {
	public Viewport(Panel panel) {
		Style style = panel.getElement().getStyle();
		style.setPosition(Style.Position.ABSOLUTE);
		style.setLeft(0, Unit.PX);
		style.setTop(0, Unit.PX);
		style.setRight(0, Unit.PX);
		style.setBottom(0, Unit.PX);
		Document.get().getBody().getStyle().setOverflow(Style.Overflow.HIDDEN);
		RootPanel.get().add(panel);
	}
}
