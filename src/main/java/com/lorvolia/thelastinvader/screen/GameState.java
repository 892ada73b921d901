/*
 * Lists the game's screen states, such as loading, game over and mission failed.
 */
package com.lorvolia.thelastinvader.screen;

public enum GameState {
    LEVEL_COMPLETE,
    LOADING,
    GAME_OVER,
    BACKGROUND,
    MISSION_FAILED,
    SAVE_AND_CONTINUE,
    SELECT_DIFFICULTY;
}
