/*
 * Key-press filter on a TextBox that cancels any typed character whose code is below 32, above
 * 124, or exactly 123, and lets backspace through.
 */
package com.briberia.xadmin.client.util.handlers;

import com.google.gwt.event.dom.client.KeyCodes;
import com.google.gwt.event.dom.client.KeyPressEvent;
import com.google.gwt.event.dom.client.KeyPressHandler;
import com.google.gwt.user.client.ui.TextBox;

public class DefaultSystemNameKeyPressHandler implements KeyPressHandler
{
    public void onKeyPress( KeyPressEvent keyEvent ) {
        char keyCode = keyEvent.getCharCode();
      
        // Ignore the backspace character.
        if ( keyCode == KeyCodes.KEY_BACKSPACE ) {
            // Backspace's code is below 32, so without this early return the range check would
            // cancel it.
            return;
        } // if ..
        
        if ( keyCode < 32 || keyCode > 124 || keyCode == 123 ) {
            ((TextBox) keyEvent.getSource()).cancelKey();
        } // if ..
    } // onKeyPress
} // DefaultSystemNameKeyPressHandler ..
