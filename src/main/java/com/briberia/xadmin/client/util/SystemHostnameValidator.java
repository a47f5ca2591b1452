/*
 * Static hostname checks: validate throws InvalidValue with a user-facing message at the first
 * rule broken, in the order empty, over 8 characters, leading or trailing hyphen, then any
 * character outside ASCII letters, digits and hyphen. isValidCharacter is public so keystroke
 * filters share the same character rule.
 */
package com.briberia.xadmin.client.util;

import com.briberia.xadmin.client.util.ui.InvalidValue;

public class SystemHostnameValidator
{    
    public static void validate( String name ) throws InvalidValue {
        if ( name == null || name.equals("") ) {
            throw new InvalidValue( "The system name cannot be empty." );
        } // if ..
        
        // Counted in chars, so "abcdefgh" passes and "abcdefghi" fails.
        if ( name.length() > 8 ) {
            throw new InvalidValue( "The system name is limited to 8 characters." );
        } // if ..
        
        if ( name.startsWith("-") || name.endsWith("-") ) {
            throw new InvalidValue( "The system name cannot start or end with the '-' character." );
        } // if ..
        
        char[] characters = name.toCharArray();
        
        // Letters such as 'é' fail here because only the ASCII ranges are accepted.
        for ( char c : characters ) {
            if ( !isValidCharacter(c) ) {
                throw new InvalidValue( "The system name can only contain the following characters [A-Z a-z 0-9 -]" );
            } // if ..
        } // for ..
    } // validate ..
    
    //*************************************************************************
    //                            H E L P E R S 
    //*************************************************************************    
    public static boolean isValidCharacter( char c ) {
        return isAsciiDigit( c ) || isAsciiLetter( c ) || c == '-';
    } // isValidCharacter ..
    
    private static boolean isAsciiDigit( char c ) {
        return c >= '0' && c <= '9';
    } // isAsciiDigit ..
    
    private static boolean isAsciiLetter( char c ) {
        return ( c >= 'A' && c <= 'Z' ) || ( c >= 'a' && c <= 'z' );
    } // isAsciiLetter ..
    
} // SystemHostnameValidator ..
