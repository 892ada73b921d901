/*
 * Lists how an enemy decides to activate, with labels equal to the names for text matching.
 * MovingMapObject.checkActivation switches on the chosen mode, and IMMEDIATELY always counts as
 * active.
 */
package com.lorvolia.thelastinvader.enemy;

public enum ActivationMode {
    IMMEDIATELY("IMMEDIATELY"),
    VISIBLE_ON_SCREEN("VISIBLE_ON_SCREEN"),
    ABSOLUTE_PROXIMITY("ABSOLUTE_PROXIMITY"),
    CAMERA_PROXIMITY("CAMERA_PROXIMITY"),
    SHIP_Z_PROXIMITY_LESS_THAN("SHIP_Z_PROXIMITY_LESS_THAN");
    
    private final String label;

    private ActivationMode(String label) {
        this.label = label;
    }

    public String toString() {
        return this.label;
    }
}
