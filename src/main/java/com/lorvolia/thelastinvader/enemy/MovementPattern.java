/*
 * Enum of movement patterns; toString returns each constant's stored string rather than its name.
 */
package com.lorvolia.thelastinvader.enemy;

public enum MovementPattern {
    RANDOM("RANDOM"),DOWN_RANDOM("DOWN_RANDOM"), UP_RANDOM("UP_RANDOM"),
    DOWN("DOWN"), STILL("STLL");
    private final String name;
    MovementPattern(String s) {
        name = s;
    }
    public String toString() { return this.name; }
}
