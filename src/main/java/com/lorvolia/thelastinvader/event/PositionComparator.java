package com.lorvolia.thelastinvader.event;

import java.util.Comparator;

public class PositionComparator implements Comparator {
    public int comparePosition(Event event1, Event event2) {
        // Sorts by descending position.
        return Float.compare(event2.position, event1.position);
    }

    @Override
    public int compare(Object obj, Object obj2) {
        return comparePosition((Event) obj, (Event) obj2);
    }
}
