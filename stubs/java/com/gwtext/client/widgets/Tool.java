// Stand-in for gwt-ext's Tool, written from the callers: a button in a Panel's header that runs
// its Function when clicked and shows its tooltip on hover.
package com.gwtext.client.widgets;

import com.gwtext.client.core.Function;

public class Tool {
	public static class ToolType {
		final String id;

		public ToolType(String id) {
			this.id = id;
		}
	}

	public static final ToolType TOGGLE = new ToolType("toggle");
	public static final ToolType REFRESH = new ToolType("refresh");

	final ToolType type;
	final Function handler;
	final String qtip;

	public Tool(ToolType type, Function handler, String qtip) {
		this.type = type;
		this.handler = handler;
		this.qtip = qtip;
	}
}
