/*
 * Names each main-menu action, from continuing or loading a game to toggling settings.
 */
package com.lorvolia.thelastinvader.screen;

public enum MainMenuOption {
    CONTINUE_GAME,
    START_NEW_GAME,
    LOAD_GAME,
    TOGGLE_SHADOWS,
    LEADER_BOARD,
    ACHIEVEMENTS,
    GOOGLEPLUS,
    PREMIUM,
    TOGGLE_RESOLUTION,
    TOGGLE_VIBRATE,
    LOAD_WEBSITE,
    TOGGLE_SOUND;



}
