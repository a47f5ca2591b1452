/*
 * Orders snapshot entries by their description strings, delegating to one shared
 * NumericalStringComparator; SlotPanel uses it to sort option, property and status rows.
 */
package com.briberia.xadmin.client.statusoption;

import com.briberia.monako.sam.snapshot.Snap;

import java.util.Comparator;

public class SnapPropertyComparator implements Comparator<Snap> {
    
    private static final NumericalStringComparator<String> comparator = new NumericalStringComparator<String>();

    public int compare(Snap snap1, Snap snap2) {
        return comparator.compare(snap1.getDescription(), snap2.getDescription());
    }

}
