package com.briberia.xadmin.client.util.ui;

import com.google.gwt.event.dom.client.KeyPressEvent;
import com.google.gwt.event.dom.client.KeyPressHandler;
import com.google.gwt.event.dom.client.KeyUpEvent;
import com.google.gwt.event.dom.client.KeyUpHandler;
import com.google.gwt.user.client.DOM;
import com.google.gwt.user.client.ui.TextBox;

/**
 *  base class for an integer textbox.
 */
public abstract class IntTextBox extends TextBox {

    /**
     * Applied as an inline background colour by setError.
     */
    private static final String OK_COLOR    = "#FFFFFF";
    private static final String ERROR_COLOR = "#FF7070";

    /**
     * constructor
     */
    public IntTextBox() {
        // Key press fires before the character reaches the text, so the key press check sees the
        // old content. Key up checks again once the text has changed.
        addKeyUpHandler( new KeyUpHandler() {
                public void onKeyUp( KeyUpEvent event ) {
                    setError( !isValid() );
                }
            } );
        addKeyPressHandler( new KeyPressHandler() {
            public void onKeyPress( KeyPressEvent event ) {
                setError( !isValid() );
            }
        } );
    } // IntTextBox ..

    //*************************************************************************
    //                          P U B L I C   A P I
    //*************************************************************************

    /**
     *  @return true if the content of the textbox is a valid int
     */
    public boolean isValid() {
        // Any InvalidValue from parsing or from the subclass range check counts as invalid.
        try {
            getIntValue();
            return true;
        } catch( InvalidValue ex ) {
            return false;
        } // catch ..
    } // isValid ..

    /**
     *  gets the value.
     *  @exception InvalidValue
     */
    public int getIntValue() throws InvalidValue {
        try {
            // Empty or non-numeric text throws NumberFormatException here.
            int value =  Integer.parseInt( getText() );
            validate( value );  // throws InvalidValue if out of range.
            return value;
        } catch ( NumberFormatException ex ) {
            // Only parse failures set the error colour here. A range failure from validate()
            // leaves the colour to the caller.
            setError( true );
            throw new InvalidValue( "Invalid value" );
        } // catch ..
    } // getIntValue ..


    /**
     *  set the background color.
     */
    public void setError( boolean error ) {
        // Styling is by inline background colour only.
        String color = ( error ) ? ERROR_COLOR : OK_COLOR;
        DOM.setStyleAttribute( getElement(), "backgroundColor" , color );
    } // setError ..

    //*************************************************************************
    //                     A B S T R A C T   M E T H O D S
    //*************************************************************************

    /**
     *  to be implemented in subclasses to check the range of a value -- if needed.
     *  throws an InvalidValue exception to indicate that the value is invalid.
     */
    protected abstract void validate( int value ) throws InvalidValue;


} // IntTextBox ..
