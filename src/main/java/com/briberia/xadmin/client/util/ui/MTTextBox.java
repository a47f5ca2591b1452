package com.briberia.xadmin.client.util.ui;

import com.google.gwt.user.client.ui.TextBox;

/**
 *  textbox providing an API to check if empty.
 */
public class MTTextBox extends TextBox
{

    /**
     *  constructor with given text, length, and visibility.
     */
    public MTTextBox( String content , int maxlength , int visiblelength ) {
        // Visible length sets the display width. Max length limits how many characters can be
        // typed.
        setMaxLength( maxlength );
        setVisibleLength( visiblelength );
        setText( content );
    } // MTTextBox ..

    /**
     *  @return true if the content of the textbox is empty (Trimmed).
     */
    public boolean isEmpty() {
        // Text made only of whitespace counts as empty.
        return getText().trim().length() == 0;
    } // isEmpty ..

} // MTTextBox ..
