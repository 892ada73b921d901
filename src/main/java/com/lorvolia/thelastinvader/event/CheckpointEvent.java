/*
 * Message event that scrolls its text and also makes itself the game's checkpoint on any run where
 * it is not already.
 */
package com.lorvolia.thelastinvader.event;

import com.lorvolia.thelastinvader.GameManager;

public class CheckpointEvent extends MessageEvent {
    public CheckpointEvent(int eventType, float z, String value) {
        super(eventType, z, value);
    }

    @Override
    public void run(GameManager game) {
        super.run(game);
        // The identity check stops setCheckpoint being called again on later runs while the
        // message is still scrolling.
        if (game.checkpoint != this) {
            game.setCheckpoint(this);
        }
    }
}
