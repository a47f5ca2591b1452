// Stand-in for gwt-ext's Function, written from the callers: the handler a Tool runs when clicked.
package com.gwtext.client.core;

public interface Function {
	void execute();
}
