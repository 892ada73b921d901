/*
 * Named actions stored in slaveAction; each label equals its constant's name, so
 * MovingMapObject.parseSlaveAction can match text and returns null otherwise.
 */
package com.lorvolia.thelastinvader.enemy;

public enum SlaveAction {
    NONE("NONE"),
    UNSLAVE("UNSLAVE"),
    ACTIVATE("ACTIVATE"),
    KILL_ME("KILL_ME"),
    KILL_ME_IF_STILL_SLAVED("KILL_ME_IF_STILL_SLAVED"),
    DEACTIVATE("DEACTIVATE");

    private final String label;

    private SlaveAction(String label) {
        this.label = label;
    }

    public String toString() {
        return this.label;
    }
}
