package com.briberia.xadmin.client.util.ui;

/**
 *  simple exception class.
 */
public class InvalidValue extends Exception
{
    /**
     * Checked exception, so callers must handle it. The reason is the message passed back to
     * callers.
     */
    public InvalidValue( String reason ) {
        super( reason );
    } // InvalidValue ..
} // InvalidValue ..
