/*
 * Event that scrolls a line of text across the HUD one step per run, and clears the HUD message
 * when it finishes or is triggered. offset starts at 0 and falls by 0.03 per unit of frame delta;
 * messageY sets the line's screen height.
 */
package com.lorvolia.thelastinvader.event;

import com.lorvolia.thelastinvader.GameLogic;
import com.lorvolia.thelastinvader.GameManager;

public class MessageEvent extends Event {
    float messageY = 0.0f;
    String message;
    float offset = 0.0f;
    float scrollSpeed = 300.0f;

    public MessageEvent(int eventType, float z, String text) {
        super(eventType, z);
        this.message = text;
    }

    @Override
    public void trigger(GameManager game) {
        super.trigger(game);
        // Triggering clears the shown message at once.
        game.hudRenderer.setMessage(null, 0.0f, 0.0f);
    }

    @Override
    public void run(GameManager game) {
        float visibleWidth = game.hudRenderer.width;
        // Finished once offset passes -(width + 0.15 per character). E.g. 20 characters with
        // width 1 end below -4.
        if (this.offset < (-(visibleWidth + (((float) this.message.length()) * 0.15f)))) {
            game.hudRenderer.setMessage(null, 0.0f, 0.0f);
            this.done = true;
            return;
        }
        game.hudRenderer.setMessage(this.message, this.offset, this.messageY);
        // A frame delta of 2, for example, moves the text 0.06 per run.
        this.offset -= GameLogic.frameDelta * 0.03f;
    }

    public void setY(float y) {
        this.messageY = y;
    }
}
