/*
 * Event that requests a respawn from the game when run, then marks itself done.
 */
package com.lorvolia.thelastinvader.event;

import com.lorvolia.thelastinvader.GameManager;

public class ActivateEvent extends Event {
    public ActivateEvent(int eventType, float z) {
        super(eventType, z);
    }

    private void activate(GameManager game) {
        game.requestRespawn();
    }

    @Override
    public void run(GameManager game) {
        activate(game);
        this.done = true;
    }
}
