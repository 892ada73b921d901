package com.lorvolia.thelastinvader;

/**
 * Which music track SoundEngine last switched to, so resumeMusic restarts that one.
 */
public enum GameState {
    NONE,
    INTRO,
    WORLD
}
