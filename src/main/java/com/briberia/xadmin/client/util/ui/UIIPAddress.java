package com.briberia.xadmin.client.util.ui;

import com.google.gwt.user.client.ui.HasHorizontalAlignment;
import com.google.gwt.user.client.ui.HasVerticalAlignment;
import com.google.gwt.user.client.ui.HorizontalPanel;
import com.google.gwt.user.client.ui.Label;
import com.gwtext.client.core.EventObject;
import com.gwtext.client.widgets.Button;
import com.gwtext.client.widgets.MessageBox;
import com.gwtext.client.widgets.event.ButtonListener;
import com.gwtext.client.widgets.event.ButtonListenerAdapter;

/**
 *  the UIIPAddress class provides the interface to an IP address.
 *  It consists of a label and four editable fields each capable of
 *  storing one of the four numbers composing an IP address.
 */
public class UIIPAddress extends HorizontalPanel 
{
    /**
     * Holds four IPPart fields for a dotted IPv4 address. acceptBlankAddress stays false unless
     * the three-argument boolean constructor sets it.
     */
    private Label              label         = new Label( "", false ); // no wrapping.
    private IPPart             tb1;
    private IPPart             tb2;
    private IPPart             tb3;
    private IPPart             tb4; 
    private UIIPAddress        parentIP      = null;
    private boolean            acceptBlankAddress = false;

    /**
     *  creates a UIIPAddress object without any label
     */
    public UIIPAddress() {
        // Fields start empty with no label text, and blank addresses are not accepted.
        tb1 = new IPPart();
        tb2 = new IPPart();
        tb3 = new IPPart();
        tb4 = new IPPart();

        String labelWidth = "200";
        initWidgets( labelWidth );
    } // UIIPAddress ..

    // constructor
    public UIIPAddress( String label, String addressString ) {
        this( label, addressString, false );
    }

    /**
     *  creates a new UIIPAddress object with given label.
     *  @param label the label
     *  @param addressString the IP address displayed
     *  @param acceptBlankAddress if is true then accept an address whose four
     *  fields are empty and toString() will return an empty string.
     */
    public UIIPAddress( String label, String addressString, boolean acceptBlankAddress ) {
        tb1 = new IPPart();
        tb2 = new IPPart();
        tb3 = new IPPart();
        tb4 = new IPPart();
        // Must be set before setFromString, which checks it to allow a blank addressString.
        this.acceptBlankAddress = acceptBlankAddress;

        String labelWidth = "200";
        initWidgets( labelWidth );
        setFromString( label, addressString );
    } // UIIPAddress ..

    /**
     *  creates a new UIIPAddress object.
     *  @param label the label
     *  @param labelWidth the label width.
     *  @param addressString the IP address displayed
     */
    public UIIPAddress( String label, String labelWidth, String addressString ) {
        // acceptBlankAddress stays false here, so addressString must hold four dot-separated
        // parts.
        tb1 = new IPPart();
        tb2 = new IPPart();
        tb3 = new IPPart();
        tb4 = new IPPart();

        initWidgets( labelWidth );
        setFromString( label, addressString );
    } // UIIPAddress ..



    /**
     *  creates a new UIIPAddress object with a "Next IP" button.
     *  @param label the label
     *  @param addressString the IP address displayed
     *  @param parentIP address from which the "Next IP" button derives this one
     */
    public UIIPAddress( String label, String addressString, UIIPAddress parentIP ) {
        tb1 = new IPPart();
        tb2 = new IPPart();
        tb3 = new IPPart();
        tb4 = new IPPart();

        String labelWidth = "200";
        initWidgets( labelWidth );
        setFromString( label, addressString );
        // The Next IP button reads parentIP on each click, so it reflects the parent's current
        // text.
        this.parentIP = parentIP;
        
        Button assignNextIP = new Button( "Next IP" );
        ButtonListener nextIPListener = new ButtonListenerAdapter() {
            public void onClick( Button button, EventObject e ) {
                try {
                    incrementFromParent();
                } catch( InvalidValue ex ) {
                    MessageBox.alert( ex.getMessage() );
                }
            }
        };

        assignNextIP.addListener( nextIPListener );
        add( assignNextIP );
    } // UIIPAddress ..

    //*************************************************************************
    //                       I N I T   A N D   D R A W   W I D G E T S
    //*************************************************************************
    private void initWidgets( String labelWidth ) {
        // Widget order is the display order: label, then the four fields joined by "." labels.
        label.setWidth( labelWidth );
        add( label );

        add( tb1 );
        add( new Label(".") );
        add( tb2 );
        add( new Label(".") );
        add( tb3 );
        add( new Label(".") );
        add( tb4 );
        setHorizontalAlignment( HasHorizontalAlignment.ALIGN_LEFT );
        setVerticalAlignment  ( HasVerticalAlignment.ALIGN_BOTTOM );
    } // initWidgets ..


    /**
     *  Changes the content of the label and the address.
     *  @param label label of this object.
     *  @param addressString the IP address displayed.
     */
    public void setFromString( String label, String addressString ) {
        this.label.setText( label );
        setFromString( addressString );
    } // setFromString ..

    /**
     *  Changes the content of the address field.
     *  @param addressString the IP address displayed.
     */
    public void setFromString( String addressString ) {

        // addressString must not be null. When blanks are not accepted, it must split into at
        // least four parts, and parts after the fourth are ignored.
        if( acceptBlankAddress && addressString.trim().length() == 0 ) {
            tb1.setText( "" );
            tb2.setText( "" );
            tb3.setText( "" );
            tb4.setText( "" );
        } else {
            // The pattern is an escaped dot, because split takes a regex and a bare "." matches
            // any character. Limit 0 drops trailing empty parts, so "10.0.0." yields only three.
            String[] ipParts = addressString.split( "\\.", 0 );
            tb1.setText ( ipParts[ 0 ] );
            tb2.setText ( ipParts[ 1 ] );
            tb3.setText ( ipParts[ 2 ] );
            tb4.setText ( ipParts[ 3 ] );
        } // else
    } // setFromString ..

    /**
     *  sets this address to the parent's address with the last part incremented.
     */
    private void incrementFromParent() throws InvalidValue {
    
        // A parent's last field that holds no valid part is marked and reported.
        int base = parentIP.tb4.getIntValue();
        
        // The highest value written is 254. Example: parent x.y.z.200 gives x.y.z.201, and a
        // parent ending in 254 or 255 leaves this address unchanged.
        if(base < 254) {
            tb4.setText(Integer.toString(base+1));
            tb3.setText(parentIP.tb3.getText());
            tb2.setText(parentIP.tb2.getText());
            tb1.setText(parentIP.tb1.getText());
        } // if..
    } // incrementFromParent ..

    /**
     *  sets the status of the interface to Enabled (true) or Disabled (false)
     */
    public void setEnabled( boolean setval ) {
        tb1.setEnabled( setval );
        tb2.setEnabled( setval );
        tb3.setEnabled( setval );
        tb4.setEnabled( setval );
    } // setEnabled ..

    //*************************************************************************
    //                          P U B L I C   A P I
    //*************************************************************************

    /**
     *  @return true if the object represent's a correct IPV4 address
     */
    public boolean isValid() {
        try {
            validate();
            return true;
        } catch ( InvalidValue ex ) {
            return false;
        } // catch ..
    } // isValid ..

    /**
     *  Checks if the address is a valid usable address.
     *  @exception InvalidValue if it is not.
     */
    public void validate() throws InvalidValue {

        // With blanks accepted, four empty fields pass without further checks.
        if ( acceptBlankAddress && isBlankAddress() ) {
            return;
        }

        // Each field must parse as an integer in [0-255]. Only then are the special addresses
        // checked.
        if ( tb1.isValid() && tb2.isValid() && tb3.isValid() && tb4.isValid() ) {
            String ipAddress = toString();

            // These checks compare the text as typed in the fields.
            if ( ipAddress.equals( "127.0.0.1" ) ) {
                throw new InvalidValue( "127.0.0.1 cannot be used." );
            }

            if ( ipAddress.startsWith( "0." ) ) {
                throw new InvalidValue( "An IP address cannot start with 0." );
            }

        } else {
            throw new InvalidValue( "Invalid IP address." +
                                    "<br>An IP address consists of four groups of digits separated by periods." +
                                    "<br>Each group must represent a number in the interval [0-255]." );
        }
    } // validate ..

    /**
     *  checks whether the current address is composed of the given prefix.
     *  @param str prefix
     *  @return true if it is, false otherwise.
     */
    public boolean startsWith( String str ) {
        String ipAddress = toString();

        return ipAddress.startsWith( str );
    } // startsWith ..

    /**
     *  Returns a string representation of this object; that is, a string giving
     *  the address in standard dot format.
     *  @return
     *  The string representation of this address.
     */
    public String toString() {
        if ( acceptBlankAddress && isBlankAddress() ) {
            return "";
        } else {
            return tb1.getText() + "." + tb2.getText() + "." + tb3.getText() + "." + tb4.getText();
        }
    } // toString ..

    /**
     *  Compares this object against the specified object.
     *  The result is true if and only if the argument is not null and it represents the same IP address as this object.
     *  Two instances of UIIPAddress represent the same IP address if the string created using the toString method is the same.
     */
    public boolean equals( Object obj ) {
        // Compares the toString() forms. Null, or any object that is not a UIIPAddress, gives
        // false.
        if ( !( obj instanceof UIIPAddress ) ) return false;

        UIIPAddress ip = (UIIPAddress) obj;
        return ( ip.toString().equals( toString() ) );
    } // equals ..

    /**
     *  @return a String containing this IP address's subnet's address.
     *  @param mask mask of the subnet.
     */
    public String getNetworkAddress( UIIPAddress mask ) throws InvalidValue {
        String networkAddress = "";
        try {
            String tb1NetworkAddress =  Integer.toString( this.tb1.getIntValue() & mask.tb1.getIntValue() );
            String tb2NetworkAddress =  Integer.toString( this.tb2.getIntValue() & mask.tb2.getIntValue() );
            String tb3NetworkAddress =  Integer.toString( this.tb3.getIntValue() & mask.tb3.getIntValue() );
            String tb4NetworkAddress =  Integer.toString( this.tb4.getIntValue() & mask.tb4.getIntValue() );

            networkAddress = tb1NetworkAddress + "." + tb2NetworkAddress + "." +
                              tb3NetworkAddress + "." + tb4NetworkAddress;
        } catch( InvalidValue ex ) {
            // A blank address with blanks accepted returns "" instead of throwing. The mask must
            // still be a UIIPAddress whose fields parse.
            if ( !acceptBlankAddress || !isBlankAddress() ) {
                throw new InvalidValue( "Invalid IP address." );
            }
        }

        return networkAddress;
    } // getNetworkAddress ..


    /**
     *  @return true if all ip address portions have zero length
     */
    private boolean isBlankAddress() {
        // Whitespace-only fields count as empty.
        return ( tb1.getText().trim().length() == 0 &&
                 tb2.getText().trim().length() == 0 &&
                 tb3.getText().trim().length() == 0 &&
                 tb4.getText().trim().length() == 0 );
    } // isBlankAddress ..


    //*************************************************************************
    //                     I P    P A R T    C L A S S
    //*************************************************************************

    /**
     *  this class represents one of the four parts (i.e. numbers) composing an
     *  IP address.
     */
    private class IPPart extends IntTextBox {
        /**
         *  builds an IPPart.
         */
        public IPPart() {
            // Three characters can hold "-99", so validate() still needs its lower bound.
            setVisibleLength( 3 );
            setMaxLength( 3 );
        } // IPPart ..

        /**
         * checks that a part is in the acceptable range of an IP part..
         */
        protected void validate( int value ) throws InvalidValue {
            // Accepted range is 0 to 255 inclusive.
            if( value < 0  ) throw new InvalidValue( "Invalid IP address." );
            if( value > 255 ) throw new InvalidValue( "Invalid IP address." );
        } // validate ..

    } //class IPPart ..


} // UIIPAddress ..
