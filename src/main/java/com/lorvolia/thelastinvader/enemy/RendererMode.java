/*
 * Enum of renderer modes; toString returns the stored string, which equals each constant's name.
 */
package com.lorvolia.thelastinvader.enemy;

public enum RendererMode {
    MULTI_RENDERER("MULTI_RENDERER"), ANIMATED("ANIMATED"), ONE_RENDERER("ONE_RENDERER");
    private final String name;

    RendererMode(String s) {
        name = s;
    }

    public String toString() {
        return this.name;
    }
}
