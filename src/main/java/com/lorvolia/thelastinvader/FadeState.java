package com.lorvolia.thelastinvader;

/**
 * The music fade SoundEngine.updateFade is running; LOADING while the world track is replaced.
 */
public enum FadeState {
    NORMAL,
    FADEIN,
    FADEOUT,
    LOADING
}
