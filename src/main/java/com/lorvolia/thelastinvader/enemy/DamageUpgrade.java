/*
 * Damage upgrade on DelayedEvent with a level cap of 30; activate levels the ship up only while
 * the stat is below that cap.
 */
package com.lorvolia.thelastinvader.enemy;

import com.lorvolia.thelastinvader.GameManager;

public class DamageUpgrade extends DelayedEvent {
    public DamageUpgrade(int typeId, String name) {
        super(typeId, name);
        cooldownMs = 8;
        descriptionLines[0] = "INCREASE DAMAGE OF EACH SHOT";
        descriptionLines[1] = "THE MOST IMPORTANT UPGRADE";
        descriptionLines[2] = "";
        maxLevel = 30;
        ticksPerUnit = 5;
    }

    @Override
    void activate() {
        // The powerup sound plays even when the stat is already at the cap and nothing is added.
        if (GameManager.ship.getStat(typeId) < getMaxLevel()) GameManager.ship.levelUp();
        GameManager.soundEngine.playSound(powerupType);
    }
}
