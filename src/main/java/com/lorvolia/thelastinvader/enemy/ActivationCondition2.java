/*
 * Enum constants whose toString returns a stored string identical to the constant's own name, so
 * text and name always match.
 */
package com.lorvolia.thelastinvader.enemy;

//determines when an object starts its behaviour
public enum ActivationCondition2 {
    ANYTIME("ANYTIME"), IN_FRONT_OF("IN_FRONT_OF"), IN_FRONT_OF_AND_PARENT_MOVING("IN_FRONT_OF_AND_PARENT_MOVING");
    private final String name;
    ActivationCondition2(String s) {
        name = s;
    }

    public String toString() {
        return this.name;
    }
}
