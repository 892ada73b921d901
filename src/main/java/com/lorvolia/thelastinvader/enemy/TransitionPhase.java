/*
 * Package-private enum with two constants, FADE_OUT and COUNT, without custom strings.
 */
package com.lorvolia.thelastinvader.enemy;

enum TransitionPhase {
    FADE_OUT, COUNT
}
