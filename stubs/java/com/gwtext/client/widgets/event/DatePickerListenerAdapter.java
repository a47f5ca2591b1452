// Stand-in for gwt-ext's DatePickerListenerAdapter, written from the callers: they override
// onSelect, which DatePicker calls with the date the user picked.
package com.gwtext.client.widgets.event;

import com.gwtext.client.widgets.DatePicker;

import java.util.Date;

public class DatePickerListenerAdapter {
	public void onSelect(DatePicker datePicker, Date date) {
	}
}
