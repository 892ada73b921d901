/*
 * Enum of despawn conditions whose toString returns the stored string, identical to each
 * constant's name.
 */
package com.lorvolia.thelastinvader.enemy;

public enum DespawnCondition {
    ONDEATH("ONDEATH"), OFFSCREEN("OFFSCREEN");
    private final String name;
    DespawnCondition(String s) {
        this.name = s;
    }

    public String toString() {
        return this.name;
    }
}
