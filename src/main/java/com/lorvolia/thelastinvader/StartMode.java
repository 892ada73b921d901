package com.lorvolia.thelastinvader;

/**
 * What a level start does with the save slot: GameManager.startLevel hands it to the LevelLoader.
 */
public enum StartMode {
   NEW_GAME,
   LOAD_GAME,
   RESTART_LEVEL,
   RESTART_LAST_CHECKPOINT,
   CONTINUE_NO_SAVE,
   SAVE_AND_CONTINUE
}
