/*
 * Names each pause-menu action, such as resuming, restarting or toggling settings.
 */
package com.lorvolia.thelastinvader.screen;

enum PauseMenuOption {
    RESUME_GAME,
    BACK_TO_MAIN_MENU,
    TOGGLE_RESOLUTION,
    TOGGLE_VIBRATE,
    LOAD_LAST_CHECKPOINT,
    RESTART_LEVEL,
    TOGGLE_SOUND;
}
