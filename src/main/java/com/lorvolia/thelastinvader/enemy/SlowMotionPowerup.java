/*
 * Slow-motion powerup: consume sets a 350-unit timer and registers the effect. decayTimer lowers
 * the global scale and the sound playback speed by 0.003 per dt unit while the timer runs, then
 * raises them back after it expires.
 */
package com.lorvolia.thelastinvader.enemy;

import com.lorvolia.thelastinvader.GameManager;
import com.lorvolia.thelastinvader.SoundId;

public class SlowMotionPowerup extends Upgrade {
    public SlowMotionPowerup(int type, String name) {
        super(type, name);
        pendingType = SoundId.POWERUP_SLOWMOTION;
        cooldownMs = 10;
        descriptionLines[0] = "TEMPORARILY SLOWS TIME";
        descriptionLines[1] = "BUT NOT FOR YOU";
        maxLevel = 3;
    }

    @Override
    public boolean consume() {
        if (!super.consume()) return false;
        timer = 350;
        GameManager.ship.addEffect(this);
        return true;
    }

    @Override
    public void decayTimer(float dt) {
        super.decayTimer(dt);
        final float sm = dt * 0.003f;
        // After expiry playback is capped at 1 and scale at the difficulty scale, where restock
        // happens; while running, scale stops dropping once at most 0.4 and playback is floored at
        // 0.5.
        if (timer < 0) {
            GameManager.scale += sm;
            GameManager.soundEngine.playbackSpeed += sm;
            if (GameManager.soundEngine.playbackSpeed > 1)
                GameManager.soundEngine.playbackSpeed = 1;
            float max = GameManager.getDifficultyScale();
            if (GameManager.scale >= max) {
                GameManager.scale = max;
                restock();
            }
        } else if (GameManager.scale > 0.4f) {
            GameManager.scale -= sm;
            GameManager.soundEngine.playbackSpeed -= sm;
            if (GameManager.soundEngine.playbackSpeed < 0.5)
                GameManager.soundEngine.playbackSpeed = 0.5f;
        }
    }
}
