/*
 * Speed upgrade on DelayedEvent capped at 11 levels with maxDelay 35; activate raises ship speed
 * while the stat is below the cap and plays the powerup sound either way.
 */
package com.lorvolia.thelastinvader.enemy;

import com.lorvolia.thelastinvader.GameManager;

public class SpeedUpgrade extends DelayedEvent {

    public SpeedUpgrade(int typeId, String name) {
        super(typeId, name);
        cooldownMs = 10;
        descriptionLines[0] = "INCREASE SHIP SPEED";
        descriptionLines[1] = "";
        ticksPerUnit = 3;
        maxDelay = 35;
        maxLevel = 11;
    }

    @Override
    void activate() {
        if (GameManager.ship.getStat(typeId) < getMaxLevel()) GameManager.ship.increaseSpeed();
        GameManager.soundEngine.playSound(powerupType);
    }
}
