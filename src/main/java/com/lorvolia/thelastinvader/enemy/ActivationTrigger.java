/*
 * Package-private enum of activation triggers; toString returns the stored string, which equals
 * each constant's name.
 */
package com.lorvolia.thelastinvader.enemy;

enum ActivationTrigger {
    ACTIVATE_ON_DOOR_STOP_MOVING("ACTIVATE_ON_DOOR_STOP_MOVING"), ACTIVATE_ON_DEATH("ACTIVATE_ON_DEATH");
    private final String name;

    ActivationTrigger(String trigger) {
        name = trigger;
    }

    public String toString() {
        return this.name;
    }
}
