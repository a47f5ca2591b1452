// Stand-in for gwt-ext's ButtonListenerAdapter, written from the callers: they override onClick.
package com.gwtext.client.widgets.event;

import com.gwtext.client.core.EventObject;
import com.gwtext.client.widgets.Button;

public class ButtonListenerAdapter implements ButtonListener {
	public void onClick(Button button, EventObject e) {
	}
}
