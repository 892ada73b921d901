/*
 * Which Play Games screen request is outstanding; show calls proceed only from NONE.
 */
package com.lorvolia.thelastinvader.f;

enum PendingAction {
    NONE,
    SHOW_LEADER_BOARD,
    SHOW_ACHIEVEMENTS
}
