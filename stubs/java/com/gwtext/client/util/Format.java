// Stand-in for gwt-ext's Format, written from the callers: only htmlEncode is used.
package com.gwtext.client.util;

public class Format {
	/** Encodes &amp;, &lt;, &gt; and &quot; so the text shows as it is inside HTML. */
	public static String htmlEncode(String value) {
		if (value == null) {
			return null;
		}
		return value.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
	}
}
