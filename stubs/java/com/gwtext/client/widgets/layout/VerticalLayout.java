// Stand-in for gwt-ext's VerticalLayout, written from the callers: passed to Panel.setLayout,
// the panel's children are stacked top to bottom (the body's normal flow).
package com.gwtext.client.widgets.layout;

public class VerticalLayout {
}
