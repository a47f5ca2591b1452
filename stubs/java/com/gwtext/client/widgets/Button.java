// Stand-in for gwt-ext's Button, written from the callers: a GWT Button that calls its
// ButtonListeners' onClick(button, event) when clicked.
package com.gwtext.client.widgets;

import com.google.gwt.event.dom.client.ClickEvent;
import com.google.gwt.event.dom.client.ClickHandler;
import com.google.gwt.user.client.ui.Composite;
import com.gwtext.client.core.EventObject;
import com.gwtext.client.widgets.event.ButtonListener;

import java.util.ArrayList;
import java.util.List;

public class Button extends Composite {
	private final com.google.gwt.user.client.ui.Button button = new com.google.gwt.user.client.ui.Button();
	private final List<ButtonListener> listeners = new ArrayList<ButtonListener>();

	public Button(String text) {
		initWidget(button);
		button.setText(text);
		button.addClickHandler(new ClickHandler() {
			public void onClick(ClickEvent event) {
				for (ButtonListener listener : new ArrayList<ButtonListener>(listeners)) {
					// Each listener gets a new, empty EventObject, unlike gwt-ext, whose
					// EventObject wraps the browser's click event.
					listener.onClick(Button.this, new EventObject());
				}
			}
		});
	}

	public Button(String text, ButtonListener listener) {
		this(text);
		addListener(listener);
	}

	public void addListener(ButtonListener listener) {
		listeners.add(listener);
	}

	public void setDisabled(boolean disabled) {
		button.setEnabled(!disabled);
	}
}
