/*
 * Event that moves the ship speed toward a target, changing it by at most a fixed rate per unit of
 * frame delta on each run, and finishes once within 0.02. An event scoped to an enemy or group
 * sets the target at once on every run and never finishes. Each run also marks any linked next
 * event done.
 */
package com.lorvolia.thelastinvader.event;

import com.lorvolia.thelastinvader.GameLogic;
import com.lorvolia.thelastinvader.GameManager;

public class SpeedEvent extends Event {
    float accelRate = 0.05f;
    float decelRate = 0.05f;
    SpeedEvent next;
    float targetSpeed;

    public SpeedEvent(int eventType, float f, float newScrollSpeed) {
        super(eventType, f);
        this.targetSpeed = newScrollSpeed;
    }

    public void setNext(SpeedEvent nextEvent) {
        this.next = nextEvent;
    }

    @Override
    public void run(GameManager game) {
        if (!this.done) {
            float currentSpeed = game.getShipSpeed();
            if (this.next != null) {
                this.next.done = true;
            }
            if (this.scope != TriggerScope.WORLD) {
                game.setShipSpeed(this.targetSpeed);
                return;
            }
            float newSpeed;
            // For example, with current speed 1.0, target 2.0 and delta 1, each run adds 0.05
            // until within 0.02, then snaps to 2.0.
            if (Math.abs(currentSpeed - this.targetSpeed) < 0.02) {
                newSpeed = this.targetSpeed;
                this.done = true;
            } else {
                // The min caps each step at the remaining gap, so the speed never passes the
                // target.
                newSpeed = currentSpeed < this.targetSpeed ? currentSpeed + Math.min(this.accelRate * GameLogic.frameDelta,
                        this.targetSpeed - currentSpeed)
                        : currentSpeed - Math.min(this.decelRate * GameLogic.frameDelta,
                        currentSpeed - this.targetSpeed);
            }
            game.setShipSpeed(newSpeed);
        }
    }

    public void setDecelRate(float decelRate) {
        this.decelRate = decelRate;
    }

    public void setAccelRate(float accelRate) {
        this.accelRate = accelRate;
    }

    public float getTargetSpeed() {
        return this.targetSpeed;
    }
}
