package com.briberia.xadmin.client.util.ui;

import com.google.gwt.user.client.ui.HorizontalPanel;
import com.google.gwt.user.client.ui.Widget;

/**
 *  the DualPanel displays two widgets side by side.
 */
public class DualPanel extends HorizontalPanel
{
    /**
     *  creates a DualPanel containing two widgets, the first one with a given width.
     *  @param w1 first widget
     *  @param w2 second widget
     *  @param first_widget_width width of the first widget.
     */
    public DualPanel( Widget w1, Widget w2, String first_widget_width ) {
        // Only the first widget gets a fixed width. w1 is added first, so it sits on the left.
        w1.setWidth( first_widget_width );
        add( w1 );
        add( w2 );
    } // DualPanel ..
} // class DualPanel ..
