// Stand-in for gwt-ext's CheckboxListenerAdapter, written from the callers: they override
// onCheck, which Checkbox calls when the user checks or unchecks it.
package com.gwtext.client.widgets.form.event;

import com.gwtext.client.widgets.form.Checkbox;

public class CheckboxListenerAdapter {
	public void onCheck(Checkbox field, boolean checked) {
	}
}
