/*
 * Names the menu pages and in-between states, such as save-slot choice, pause and difficulty
 * selection.
 */
package com.lorvolia.thelastinvader.screen;

public enum MenuPage {
    FRONT_PAGE,
    NEW_GAME,
    LOAD_GAME,
    CHOSEN_SLOT,
    CHOSEN_SLOT_LOAD_REQUIRED,
    CONTINUE_GAME,
    NONE,
    FRONT_PAGE_OPTION_SELECTED,
    USER_PAUSE_PAGE,
    TOGGLE_SHADOWS,
    SELECT_DIFFICULTY;
}
