// Stand-in for gwt-ext's BorderLayout, written from the callers: passed to Panel.setLayout, the
// panel then places children added with a BorderLayoutData in a north row above west, center
// and east columns.
package com.gwtext.client.widgets.layout;

public class BorderLayout {
}
