// Stand-in for gwt-ext's ButtonListener, written from the callers: only the click is listened to.
package com.gwtext.client.widgets.event;

import com.gwtext.client.core.EventObject;
import com.gwtext.client.widgets.Button;

public interface ButtonListener {
	void onClick(Button button, EventObject e);
}
