/*
 * Event that starts flight when run if the ship is alive, and marks itself done whether or not it
 * did.
 */
package com.lorvolia.thelastinvader.event;

import com.lorvolia.thelastinvader.GameManager;

public class ClearEvent extends Event {
    public ClearEvent(int eventType, float f) {
        super(eventType, f);
    }

    @Override
    public void run(GameManager game) {
        apply(game);
        this.done = true;
    }

    void apply(GameManager game) {
        if (!GameManager.ship.isAlive())
            return;
        game.startFlight();
    }
}
