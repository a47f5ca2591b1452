// Stand-in for gwt-ext's DatePicker, written from the callers: GWT's DatePicker with a "today"
// button under it; a date picked by the user is passed to the listeners' onSelect.
package com.gwtext.client.widgets;

import com.google.gwt.dom.client.StyleInjector;
import com.google.gwt.event.dom.client.ClickEvent;
import com.google.gwt.event.dom.client.ClickHandler;
import com.google.gwt.event.logical.shared.ValueChangeEvent;
import com.google.gwt.event.logical.shared.ValueChangeHandler;
import com.google.gwt.user.client.ui.Composite;
import com.google.gwt.user.client.ui.FlowPanel;
import com.gwtext.client.widgets.event.DatePickerListenerAdapter;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class DatePicker extends Composite {
	static {
		StyleInjector.injectAtStart(
				".x-date-picker{display:inline-block;background:#fff;border:1px solid #99bbe8;padding:2px;font:11px tahoma,arial,sans-serif;text-align:center}"
				+ ".x-date-picker .datePickerMonthSelector td{padding:2px}"
				+ ".x-date-picker .datePickerPreviousButton,.x-date-picker .datePickerNextButton{cursor:pointer;padding:0 6px;font-weight:bold;color:#15428b}"
				+ ".x-date-picker .datePickerMonth{font-weight:bold;color:#15428b}"
				+ ".x-date-picker .datePickerWeekdayLabel,.x-date-picker .datePickerWeekendLabel{color:#15428b;padding:2px 4px}"
				+ ".x-date-picker .datePickerDay{cursor:pointer;padding:2px 4px;text-align:right}"
				+ ".x-date-picker .datePickerDayIsFiller{color:#aaa}"
				+ ".x-date-picker .datePickerDayIsToday{border:1px solid #c00}"
				+ ".x-date-picker .datePickerDayIsValue{background:#c3d5ec;font-weight:bold}"
				+ ".x-date-picker .datePickerDayIsHighlighted{background:#dae6f4}"
				+ ".x-date-picker button{margin:4px}");
	}

	private final com.google.gwt.user.datepicker.client.DatePicker picker = new com.google.gwt.user.datepicker.client.DatePicker();
	private final com.google.gwt.user.client.ui.Button todayButton = new com.google.gwt.user.client.ui.Button();
	private final List<DatePickerListenerAdapter> listeners = new ArrayList<DatePickerListenerAdapter>();

	public DatePicker() {
		FlowPanel panel = new FlowPanel();
		panel.setStyleName("x-date-picker");
		panel.add(picker);
		panel.add(todayButton);
		initWidget(panel);
		todayButton.setText("Today");
		picker.addValueChangeHandler(new ValueChangeHandler<Date>() {
			public void onValueChange(ValueChangeEvent<Date> event) {
				// GWT's picker raises a value change only when the date differs from the one held,
				// so clicking the date already selected calls no listener, unlike gwt-ext, which
				// raises select on every click.
				select(event.getValue());
			}
		});
		todayButton.addClickHandler(new ClickHandler() {
			public void onClick(ClickEvent event) {
				Date today = new Date();
				setValue(today);
				select(today);
			}
		});
	}

	public void setTodayText(String text) {
		todayButton.setText(text);
	}

	public void addListener(DatePickerListenerAdapter listener) {
		listeners.add(listener);
	}

	public Date getValue() {
		return picker.getValue();
	}

	/** Shows and selects the date without calling the listeners. */
	public void setValue(Date date) {
		picker.setValue(date);
		if (date != null) {
			picker.setCurrentMonth(date);
		}
	}

	private void select(Date date) {
		for (DatePickerListenerAdapter listener : new ArrayList<DatePickerListenerAdapter>(listeners)) {
			listener.onSelect(this, date);
		}
	}
}
