package com.lorvolia.thelastinvader.renderer;

/**
 * Transformation mode for rotating objects.
 */
public enum TransformMode {
    NORMAL,
    /**
     * The Z angle acts on vertices before the X/Y Euler rotation.
     */
    ZFIRST,
    /**
     * The X angle acts on vertices before the Y/Z Euler rotation.
     */
    XFIRST
}
