/*
 * Stand-in for the maker's SystemSnapshotConfig, written from its callers: the content of
 * SystemSnapshotConfig.xml, that is settings (<configuration name="" value=""/>), head ports
 * (<headPort port=""/>) and the items to collect (<item type="file|command|fileandcommand" .../>).
 */
package com.briberia.adapter.vroom.util.snapshot;

import java.io.File;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class SystemSnapshotConfig implements Serializable {

	private static final long serialVersionUID = 1L;

	private final Map<String, SnapshotConfigurationItem> configurationItems = new HashMap<String, SnapshotConfigurationItem>();
	private final List<SnapshotHeadPortItem> headPortItems = new ArrayList<SnapshotHeadPortItem>();
	private final List<SnapshotItem> snapshotItems = new ArrayList<SnapshotItem>();

	public SystemSnapshotConfig(File xmlFile) throws Exception {
		Document document = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(xmlFile);
		for (Element e : elements(document, "configuration")) {
			configurationItems.put(e.getAttribute("name"), new SnapshotConfigurationItem(e.getAttribute("value")));
		}
		for (Element e : elements(document, "headPort")) {
			headPortItems.add(new SnapshotHeadPortItem(e.getAttribute("port")));
		}
		for (Element e : elements(document, "item")) {
			snapshotItems.add(new SnapshotItem(e));
		}
	}

	private static List<Element> elements(Document document, String tag) {
		NodeList nodes = document.getElementsByTagName(tag);
		List<Element> list = new ArrayList<Element>();
		for (int i = 0; i < nodes.getLength(); i++) {
			list.add((Element) nodes.item(i));
		}
		return list;
	}

	/** Null when the setting is absent. */
	public SnapshotConfigurationItem getConfigurationItem(String name) {
		return configurationItems.get(name);
	}

	public List<SnapshotHeadPortItem> getHeadPortItems() {
		return headPortItems;
	}

	public List<SnapshotItem> getSnapshotItems() {
		return snapshotItems;
	}
}
