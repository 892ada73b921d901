/*
 * Event that changes the music track in steps driven by the sound engine. run registers it as the
 * listener and starts a fade-out. The engine then calls onOption with 0 to load the track and with
 * 1 to switch to it.
 */
package com.lorvolia.thelastinvader.event;

import com.lorvolia.thelastinvader.GameManager;

public class MusicEvent extends Event implements OptionListener {
    private int musicId;

    public MusicEvent(int eventType, float z, String trackId) {
        super(eventType, z);
        // A missing or non-numeric track id throws NumberFormatException here.
        this.musicId = Integer.parseInt(trackId);
    }

    @Override
    public void onOption(int optionId) {
        if (optionId == 0) {
            GameManager.soundEngine.loadWorldAsync(this.musicId);
        } else if (optionId == 1) {
            GameManager.soundEngine.switchToWorld();
            GameManager.soundEngine.setListener(this);
        }
    }

    @Override
    public void run(GameManager game) {
        startMusic(game);
        this.done = true;
    }

    void startMusic(GameManager game) {
        GameManager.soundEngine.setListener(this);
        GameManager.soundEngine.startFadeOut();
    }
}
