package com.lorvolia.thelastinvader;

import android.media.SoundPool;

import java.util.Random;

/**
 * One sample loaded into the shared SoundPool. Its left and right levels are scaled by the
 * engine's master volume, so a muted engine plays every effect silently.
 */
class SoundEffect {

    private static SoundPool soundPool;
    private static final Random random = new Random();

    static void setSoundPool(SoundPool pool) {
        soundPool = pool;
    }

    /** SoundPool sample id, matched in SoundEngine.onLoadComplete. */
    int soundId;
    SoundEngine engine;
    float leftVolume, rightVolume;
    /** False until the pool reports the sample loaded. */
    volatile boolean enabled = false;

    SoundEffect(int soundId, SoundId id, SoundEngine engine, float leftVolume, float rightVolume) {
        this.soundId = soundId;
        this.engine = engine;
        this.leftVolume = leftVolume;
        this.rightVolume = rightVolume;
    }

    /** Plays at the engine's current playback speed (slowed during slow motion). */
    int play() {
        return playWithRate(engine.playbackSpeed);
    }

    int playWithRate(float rate) {
        return soundPool.play(soundId, leftVolume * engine.volume, rightVolume * engine.volume, 1, 0, rate);
    }

    /** Plays at the current speed varied at random by up to a tenth either way. */
    int playWobble() {
        return playWithRate(engine.playbackSpeed * (0.9f + random.nextFloat() * 0.2f));
    }

    void stopStream(int streamId) {
        soundPool.stop(streamId);
    }
}
