/*
 * Two door activation modes whose toString returns a label equal to the constant name, which
 * EnemySlidingDoor matches when parsing.
 */
package com.lorvolia.thelastinvader.enemy;

enum DoorMoveMode {
    ACTIVATE_ON_DOOR_START_MOVING("ACTIVATE_ON_DOOR_START_MOVING"),
    ACTIVATE_ON_DOOR_STOP_MOVING("ACTIVATE_ON_DOOR_STOP_MOVING");

    private final String label;

    DoorMoveMode(final String label)
    {
        this.label = label;
    }

    @Override
    public String toString()
    {
        return this.label;
    }
}
