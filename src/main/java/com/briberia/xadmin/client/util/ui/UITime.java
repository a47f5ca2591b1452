package com.briberia.xadmin.client.util.ui;

import com.google.gwt.user.client.ui.HasVerticalAlignment;
import com.google.gwt.user.client.ui.HorizontalPanel;
import com.google.gwt.user.client.ui.Label;
import com.google.gwt.user.client.ui.ListBox;
import com.google.gwt.user.client.ui.TextBox;

import java.util.Date;

/**
 *  the UITime class represents the interface to the time editing facilities for a
 *  time-date object.
 *  <p>
 *  Use the method applyDate to update a Date object with the new content.
 */
public class UITime extends HorizontalPanel
{
    public static final String AM = "AM";
    public static final String PM = "PM";

    private Label        label     = new Label( "New time:" );
    private IntTextBox   hour;
    private IntTextBox   min;
    private IntTextBox   sec;
    /**
     * AM is item 0 and PM item 1. Each item's value equals its text, which getAm_PMIndex relies
     * on.
     */
    private ListBox      am_pm     = new ListBox( /*isMultipleSelect*/ false ); // AM/PM

    public UITime() {

        // Hours are 12-hour values, so 0 is rejected and 12 is valid for both AM and PM.
        hour = new IntTextBox() {
            protected void validate( int value ) throws InvalidValue {
                if ( value < 1 || value > 12 )
                    throw new InvalidValue( "Hours must be in the interval [1-12]. "
                                             + "Note that 12 AM is midnight and 12 PM is noon." );
            } // validate ..
        };

        initTextBox( hour );

        min = new IntTextBox() {
            protected void validate( int value ) throws InvalidValue {
                if ( value < 0 || value > 59 )
                    throw new InvalidValue( "Minutes must be in the interval [0-59]." );
            } // validate
        };

        initTextBox( min );

        sec = new IntTextBox() {
            protected void validate( int value ) throws InvalidValue {
                if ( value < 0 || value > 59 )
                    throw new InvalidValue( "Seconds must be in the interval [0-59]." );
            } // validate ..
        };

        initTextBox( sec );

        initWidgets();

        am_pm.addItem( AM );
        am_pm.addItem( PM );
    } // UITime

    /**
     *  initializes boxes' length
     */
    private void initTextBox( TextBox textbox ) {
        // Two characters fit every accepted value: hours 1-12, minutes and seconds 0-59.
        textbox.setMaxLength( 2 );
        textbox.setVisibleLength( 2 );
    }

    /**
     *  draw the widget.
     */
    private void initWidgets() {
        label.setWidth( "200" );
        add( label );
        add( hour  );
        add( new Label(":") );
        add( min  );
        add( new Label(":") );
        add( sec  );
        add( new Label(":") );
        add( am_pm );
        setVerticalAlignment( HasVerticalAlignment.ALIGN_BOTTOM );
    } // initWidgets ..

    /**
     *  utility : converts a time expressed in 12 hours format to 24 hours format.
     */
    private int getHours24() throws InvalidValue {
        // Throws InvalidValue if the hour text is not an integer in [1-12].
        int hours12    = hour.getIntValue();
        boolean am = ( am_pm.getSelectedIndex() == getAm_PMIndex( AM ) );

        if ( am ) {
            // Examples: 12 AM gives 0, 7 AM gives 7, 12 PM gives 12, 7 PM gives 19.
            if ( hours12 == 12 ) return 0;     // midnight
            else return hours12;
        } else { // PM
            if ( hours12 == 12 ) return 12;    // noon
            else return hours12 + 12;          // afternoon
        } // else
    } // getHours24 ..

    /**
     *  sets the status of the interface to Enabled (true) or Disabled (false)
     */
    public void setEnabled( boolean setval ) {
        hour.setEnabled( setval );
        min.setEnabled( setval );
        sec.setEnabled( setval );
        am_pm.setEnabled( setval );
    } // setEnabled ..


    //*************************************************************************
    //                          P U B L I C   A P I
    //*************************************************************************

    /**
     *  fills Date with the value corresponding to the ui's selected time.
     *  @param date date to apply values to
     *  @exception InvalidValue
     */
    public void applyDate( Date date ) throws InvalidValue {
        try {
            // The fields are written in order, so if minutes or seconds are invalid, the hours
            // already set remain in date.
            date.setHours  ( getHours24() );
            date.setMinutes( min.getIntValue() );
            date.setSeconds( sec.getIntValue() );
        } catch ( InvalidValue ex ) {
            throw new InvalidValue( ex.getMessage() );
        }
    } // applyDate ..

    /**
     *  updates the UI from a Date.
     */
    public void setDate( Date date ) {
        int hours24 = date.getHours();
        // Example: 0 becomes 12 AM, 12 becomes 12 PM, 13 becomes 1 PM, 23 becomes 11 PM.
        int hours12 = hours24 % 12;

        if ( hours12 == 0 ) {
            hours12 = 12;
        } // if ..

        hour.setText( Integer.toString( hours12 ) );
        // Minutes and seconds are zero-padded to two digits. The hour is not padded.
        min.setText( pad( Integer.toString( date.getMinutes() ), 2 ) );
        sec.setText( pad( Integer.toString( date.getSeconds() ), 2 ) );

        if ( hours24 < 12 ) { // AM
            am_pm.setSelectedIndex( getAm_PMIndex( AM ) );
        } else { // PM
            am_pm.setSelectedIndex( getAm_PMIndex( PM ) );
        } // else
    } // setDate ..

    /**
     *   HELPER : left-pads with zeros up to len characters, e.g. "5" to "05"
     */
    private String pad(String val, int len) {
        while( val.length() < len ) {
            val = "0" + val;
        }
        return val;
    }

    /**
     *  HELPER : gets the index of an AM/PM value.
     */
    private int getAm_PMIndex( String value ) {
        // Looks items up by value instead of a fixed index, so the AM and PM lookups follow the
        // order items were added.
        for ( int x = 0; x < am_pm.getItemCount(); x++ )
            if ( am_pm.getValue( x ).equals( value ) )
                return x;

        // Not reached after the constructor has added both AM and PM.
        return -1; // never happens
    } // getAm_PMIndex ..

} // UITime ..
