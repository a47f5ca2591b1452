/*
 * Key-press filter on a TextBox that keeps backspace and characters accepted by
 * SystemHostnameValidator.isValidCharacter, cancelling every other key; the event source must be a
 * TextBox for the cast to succeed.
 */
package com.briberia.xadmin.client.util.handlers;

import com.google.gwt.event.dom.client.KeyCodes;
import com.google.gwt.event.dom.client.KeyPressEvent;
import com.google.gwt.event.dom.client.KeyPressHandler;
import com.google.gwt.user.client.ui.TextBox;
import com.briberia.xadmin.client.util.SystemHostnameValidator;

public class SystemHostnameKeyPressHandler implements KeyPressHandler
{
    public void onKeyPress( KeyPressEvent keyEvent ) {
        char keyCode = keyEvent.getCharCode();
      
        // Ignore the backspace character.
        if ( keyCode == KeyCodes.KEY_BACKSPACE ) {
            return;
        } // if ..
        
        // Only the per-character rule applies per keystroke, so "-ab" or a nine-character name can
        // still be typed.
        if ( SystemHostnameValidator.isValidCharacter(keyCode) ) {
            return;
        } // if ..
        
        ((TextBox) keyEvent.getSource()).cancelKey();
    } // onKeyPress
} // SystemHostnameKeyPressHandler ..
