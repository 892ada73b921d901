/*
 * Raw Comparator for events, placing the highest position first. Arguments that are not Events
 * throw ClassCastException.
 */
package com.lorvolia.thelastinvader.event;

import java.util.Comparator;

public class PositionComparator implements Comparator {
    public int comparePosition(Event first, Event second) {
        // Sorts by descending position.
        return Float.compare(second.position, first.position);
    }

    @Override
    public int compare(Object a, Object b) {
        return comparePosition((Event) a, (Event) b);
    }
}
