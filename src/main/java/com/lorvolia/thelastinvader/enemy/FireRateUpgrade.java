/*
 * Fire-rate upgrade on DelayedEvent with a cap of 10 levels and a maxDelay of 30; activate
 * shortens the ship's fire delay while the stat is below the cap.
 */
package com.lorvolia.thelastinvader.enemy;

import com.lorvolia.thelastinvader.GameManager;

public class FireRateUpgrade extends DelayedEvent {


    public FireRateUpgrade(int typeId, String name) {
        super(typeId, name);
        cooldownMs = 14;
        maxDelay = 30;
        maxLevel = 10;
        ticksPerUnit = 2;
        descriptionLines[0] = "INCREASE SHOT FREQUENCY";
        descriptionLines[1] = "";
    }

    @Override
    void activate() {
        if (GameManager.ship.getStat(typeId) < getMaxLevel()) GameManager.ship.decreaseFireDelay();
        GameManager.soundEngine.playSound(powerupType);
    }
}
