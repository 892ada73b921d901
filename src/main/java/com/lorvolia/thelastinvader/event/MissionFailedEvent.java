/*
 * Event that logs the failure, requests game over when run, then marks itself done.
 */
package com.lorvolia.thelastinvader.event;

import android.util.Log;

import com.lorvolia.thelastinvader.GameManager;

public class MissionFailedEvent extends Event {
    public MissionFailedEvent(int eventType, float f) {
        super(eventType, f);
    }

    @Override
    public void run(GameManager game) {
        apply(game);
        this.done = true;
    }

    void apply(GameManager game) {
        Log.i("CpEventMissionFailed", "missionFailed");
        game.requestGameOver();
    }
}
