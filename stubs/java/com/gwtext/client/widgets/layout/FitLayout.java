// Stand-in for gwt-ext's FitLayout, written from the callers: passed to Panel.setLayout, the
// panel's children then take the full width of its body.
package com.gwtext.client.widgets.layout;

public class FitLayout {
}
