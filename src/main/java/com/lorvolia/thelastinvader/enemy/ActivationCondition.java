/*
 * Lists the conditions an enemy can hold. Each label equals its constant's name, so toString
 * returns that name and MovingMapObject.parseActivationCondition can match level text against it.
 */
package com.lorvolia.thelastinvader.enemy;

public enum ActivationCondition {
    NONE("NONE"),
    ACTIVATE("ACTIVATE"),
    ACTIVATE_IF_INACTIVE("ACTIVATE_IF_INACTIVE"),
    KILL_ME("KILL_ME"),
    KILL_ME_IF_STILL_SLAVED("KILL_ME_IF_STILL_SLAVED"),
    DEACTIVATE("DEACTIVATE"),
    KILL_ME_LINKED("KILL_ME_LINKED"),
    KILL_ME_LINKED_NO_SLAVE_ACTIVATE("KILL_ME_LINKED_NO_SLAVE_ACTIVATE"),
    FALL("FALL");

    private final String label;

    private ActivationCondition(String label) {
        this.label = label;
    }

    public String toString() {
        return this.label;
    }
}
