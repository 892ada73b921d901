/*
 * Checked exception that carries only a message; the fetchLocations() overrides declare it.
 */
package com.lorvolia.thelastinvader.shader;

public class ShaderException extends Exception {

    public ShaderException(final String message) {
        super(message);
    }

}
