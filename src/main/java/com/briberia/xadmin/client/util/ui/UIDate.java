package com.briberia.xadmin.client.util.ui;

import com.google.gwt.event.dom.client.ClickEvent;
import com.google.gwt.event.dom.client.ClickHandler;
import com.google.gwt.i18n.client.DateTimeFormat;
import com.google.gwt.user.client.ui.HorizontalPanel;
import com.google.gwt.user.client.ui.Image;
import com.google.gwt.user.client.ui.Label;
import com.google.gwt.user.client.ui.PopupPanel;
import com.google.gwt.user.client.ui.PushButton;
import com.google.gwt.user.client.ui.Widget;
import com.gwtext.client.widgets.DatePicker;
import com.gwtext.client.widgets.event.DatePickerListenerAdapter;
import com.briberia.xadmin.client.XAdminMediator;

import java.util.Date;

/**
 *  the UIDate class represents the interface to the date editing 
 *  facilities for a time-date object. It displays a label with the
 *  selected date, a calendar button, and a popup calendar.
 *  <p>
 *  The user selects the date from the calendar.
 *	<p>
 *  Use the method applyDate() to get the new date.
 */
public class UIDate extends HorizontalPanel
{
    private Label        dateText      = new Label();
    private DatePicker   datePicker    = new DatePicker();
    private PopupPanel   calendarPopupPanel;


    /**
     *  constructor.
     */
     public UIDate() {
         
        // The date field.
        add( new DualPanel( new Label("New date:") , dateText , "200" ) );

        // The date picker.
        datePicker.setTodayText( "Now!" );

        // The listener reads calendarPopupPanel only when a date is selected. By then the popup
        // has been created below, so registering first is fine.
        datePicker.addListener( new DatePickerListenerAdapter() {
            public void onSelect( DatePicker dataPicker, java.util.Date date ) {
                // Updates both the picker and the label, and applyDate reads the picker's value.
                setDate( date );
                calendarPopupPanel.hide();
            }
        });

        // Arguments are autoHide and modal: a click outside closes the popup, and other widgets
        // take no input while it is open.
        calendarPopupPanel = new PopupPanel( true, true );
        calendarPopupPanel.setWidget( datePicker );
        calendarPopupPanel.hide();

        // Calendar button.
        Image calendarImage = new Image( XAdminMediator.getInstance().getLookAndFeel().getCalendarImageName() );

        PushButton calendarButton = new PushButton( calendarImage , new ClickHandler() {
            public void onClick(ClickEvent event) {
                Widget sender = (Widget) event.getSource();
                // Placed 100 px to the left of the button and 30 px below its top.
                calendarPopupPanel.setPopupPosition(sender.getAbsoluteLeft()-100, sender.getAbsoluteTop()+30);
                calendarPopupPanel.show();
            }
        });

        add( calendarButton );
    } // UIDate ..

    /**
     *  fills Date with the value corresponding to the ui's selected date.
     */
    public void applyDate( Date date ) {
        // Only year, month and day are copied. The time of day already in date is kept.
        Date selectedDate = datePicker.getValue();
        // Start from the first day so that changing year and month cannot overflow.
        date.setDate ( 1 );
        // Example: date is 31 Jan and 15 Feb is selected. Without day 1, setMonth gives 31 Feb,
        // which rolls to early March, and setDate(15) then yields 15 Mar.
        date.setYear ( selectedDate.getYear() );
        date.setMonth( selectedDate.getMonth() );
        date.setDate ( selectedDate.getDate() );
    } // applyDate ..

    /**
     *  updates the UI from a Date.
     */
    public void setDate( Date date ) {
        datePicker.setValue( date );
        // Long date format of the current locale. The trailing spaces pad the label before the
        // button.
        dateText.setText( DateTimeFormat.getLongDateFormat().format( date ) + "  " );
    }
} // UIDate ..
