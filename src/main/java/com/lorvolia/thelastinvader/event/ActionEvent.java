/*
 * Event that asks the game for its menu when run, but only while the ship is alive; it is marked
 * done either way.
 */
package com.lorvolia.thelastinvader.event;

import com.lorvolia.thelastinvader.GameManager;

public class ActionEvent extends Event {
    int counter = 0;

    public ActionEvent(int eventType, float f) {
        super(eventType, f);
    }

    @Override
    public void run(GameManager game) {
        applyAction(game);
        this.done = true;
    }

    void applyAction(GameManager game) {
        if (!GameManager.ship.isAlive())
            return;
        game.requestMenu();
    }
}
