// Stand-in for gwt-ext's Checkbox, written from the callers: a GWT CheckBox that calls its
// listener's onCheck(field, checked) when the user checks or unchecks it.
package com.gwtext.client.widgets.form;

import com.google.gwt.event.logical.shared.ValueChangeEvent;
import com.google.gwt.event.logical.shared.ValueChangeHandler;
import com.google.gwt.user.client.ui.CheckBox;
import com.google.gwt.user.client.ui.Composite;
import com.gwtext.client.widgets.form.event.CheckboxListenerAdapter;

public class Checkbox extends Composite {
	private final CheckBox checkBox;

	public Checkbox(String label, final CheckboxListenerAdapter listener) {
		checkBox = new CheckBox(label);
		initWidget(checkBox);
		checkBox.addValueChangeHandler(new ValueChangeHandler<Boolean>() {
			public void onValueChange(ValueChangeEvent<Boolean> event) {
				listener.onCheck(Checkbox.this, event.getValue());
			}
		});
	}

	/** Sets the box without calling the listener. */
	public void setChecked(boolean checked) {
		checkBox.setValue(checked);
	}
}
