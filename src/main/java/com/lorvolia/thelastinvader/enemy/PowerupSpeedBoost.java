/*
 * A speed boost that, once consumed, adds itself to the ship's effects. decayTimer then raises
 * speed by 0.4 per step up to 9 and lowers it by 0.12 per step back to 0, passing each change to
 * addSpeedScale so that increases and decreases cancel out. It then restocks. The static
 * boostCount rises with each use and offsets getTypeIndex.
 */
package com.lorvolia.thelastinvader.enemy;

import android.util.Log;

import com.lorvolia.thelastinvader.GameManager;
import com.lorvolia.thelastinvader.SoundId;

public class PowerupSpeedBoost extends Upgrade {
    /**
     * Shared by all instances, so each consume gives later boosts a different type index.
     */
    public static int boostCount = 10000;
    int phase = 0;
    float speed = 0;
    float targetSpeed = 0;

    public PowerupSpeedBoost(int id, String name) {
        super(id, name);
        powerupType = SoundId.SWOOSH;
    }
    @Override
    public boolean isUsable() {
        return false;
    }
    @Override
    public int getTypeIndex() {
        return typeId + boostCount;
    }
    @Override
    public boolean consume() {
        if (!super.consume()) {
            return false;
        }
        boostCount++;
        GameManager.ship.addEffect(this);
        targetSpeed = 9.0f;
        phase = 0;
        Log.i(" CpPowerupTempSpeedBoost", "Using speed boost");
        return true;
    }

    @Override
    public void decayTimer(float step) {
        super.decayTimer(step);

        float m = 0;
        switch (phase) {
            case 0:
                m = 0.4f * step;
                // The clamp lands speed exactly on target. After 22 steps of 1, speed is 8.8 and
                // the last step adds 0.2.
                m = Math.min(m, targetSpeed - speed);
                if (speed < targetSpeed) {
                    speed += m;
                    break;
                } else {
                    phase = 1;
                    // The tick that switches phase returns without calling addSpeedScale.
                    return;
                }
            case 1:
                m = 0.120000005f * step;
                if (speed > 0) {
                    // The negative clamp stops speed at exactly 0.
                    m = -Math.min(m, speed);
                    speed += m;
                } else {
                    restock();
                    return;
                }
                break;
            default:
                return;
        }
        GameManager.ship.addSpeedScale(m);
    }
    @Override
    void activate() {
        super.activate();
        consume();
    }
}
