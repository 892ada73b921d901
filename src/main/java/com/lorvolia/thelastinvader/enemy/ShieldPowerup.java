/*
 * Shield powerup: consume shields the ship, sets the timer to 700 and keeps the ship's shield
 * object. decayTimer moves that object onto the ship and enqueues it on each call. During the last
 * 175 units the object blinks, and at expiry the ship is unshielded and the powerup restocked.
 */
package com.lorvolia.thelastinvader.enemy;

import com.lorvolia.thelastinvader.GameManager;

public class ShieldPowerup extends Upgrade {
    MovingMapObject owner;
    private int blinkCounter = 0;

    /// how fast it blinks before expiring
    private int blinkInterval = 8;
    private boolean visible = true;

    public ShieldPowerup(int type, String name) {
        super(type, name);
        cooldownMs = 15;
        descriptionLines[0] = "TEMPORARILY PROTECTS SHIP";
        descriptionLines[1] = "CONTACT WITH ENEMIES";
        descriptionLines[2] = "SHORTENS LIFESPAN";
        maxLevel = 9;
    }

    @Override
    public boolean consume() {
        if (!super.consume()) return false;
        GameManager.ship.setShielded(true);
        timer = 700;
        GameManager.ship.addEffect(this);
        owner = GameManager.ship.getShieldObject();
        return true;
    }

    @Override
    public void tickIdle(float dt) {
        // The idle drain at a quarter of dt runs only while the timer is above 175.
        if (timer > 175) timer -= dt * 0.25;
    }

    @Override
    public void decayTimer(float dt) {
        super.decayTimer(dt);
        owner.moveTo(GameManager.ship.posX, GameManager.ship.posY, GameManager.ship.posZ);
        if (timer < 0) {
            GameManager.ship.setShielded(false);
            restock();
        } else if (timer < 175) {
            // Visibility flips every blinkInterval calls and the interval halves from 8 to 4 at
            // the 100th call; the object is enqueued only on calls where visible is false.
            blinkCounter++;
            if (blinkCounter % blinkInterval == 0) visible = !visible;
            if (blinkCounter == 100) blinkInterval *= 0.5;
            if (visible) return;
        }
        owner.enqueue();
    }
}
