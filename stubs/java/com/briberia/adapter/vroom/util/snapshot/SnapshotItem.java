/*
 * Stand-in for the maker's SnapshotItem, written from its callers: one file or command that the
 * system snapshot collects from each card.
 */
package com.briberia.adapter.vroom.util.snapshot;

import java.io.Serializable;

import org.w3c.dom.Element;

public class SnapshotItem implements Serializable {

	private static final long serialVersionUID = 1L;

	private final String type;
	private final String path;
	private final boolean directory;
	private final String name;
	private final String command;
	private final int order;
	private final int timeout;

	/** Reads the attributes of an item element; a missing timeout is -1, no limit. */
	SnapshotItem(Element item) {
		type = item.getAttribute("type");
		path = item.getAttribute("path");
		directory = Boolean.parseBoolean(item.getAttribute("directory"));
		name = item.getAttribute("name");
		command = item.getAttribute("command");
		order = Integer.parseInt(item.getAttribute("order"));
		timeout = item.hasAttribute("timeout") ? Integer.parseInt(item.getAttribute("timeout")) : -1;
	}

	public String getType() {
		return type;
	}

	public String getPath() {
		return path;
	}

	public boolean isDirectory() {
		return directory;
	}

	public String getName() {
		return name;
	}

	public String getCommand() {
		return command;
	}

	public int getOrder() {
		return order;
	}

	public int getTimeout() {
		return timeout;
	}
}
