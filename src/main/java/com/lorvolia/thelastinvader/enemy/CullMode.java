/*
 * Names three culling modes; no behavior is attached to them here.
 */
package com.lorvolia.thelastinvader.enemy;

public enum CullMode {
    CHECKY,
    ALWAYS_IN,
    ALWAYS_OUT
}
