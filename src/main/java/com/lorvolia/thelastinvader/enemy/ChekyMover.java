/*
 * Enemy driven by a five-state machine in onTick. It waits until the camera's Z falls below posZ
 * plus fallRate, rises on Y while drifting back on Z, parks at height 150 and pauses. It then aims
 * toward the player until its turning slows, locks that heading and accelerates along it. fallRate
 * comes from the object's height in onPositionChanged.
 */
package com.lorvolia.thelastinvader.enemy;

import com.lorvolia.thelastinvader.GameCamera;

public class ChekyMover extends CpEnemy {
    private int moveState = 0;

    float timer = 0.0f;
    float fallRate = 0.0f;
    float sinkSpeed = 2.0f;
    float xDecay = 0.0f;
    int unusedCount = 0;

    private float cosAngle = 0.0f;
    private float sinAngle = 0.0f;

    public ChekyMover(int id, String name) {
        super(id, name);
        this.flipped = true;
        collisionMode = CullMode.CHECKY;
        setRotationLocked(false);
    }

    @Override
    void onTick(GameCamera camera, float elapsed) {
        if (disabled) {
            return;
        }
        switch (moveState) {
            case 0:
                // Waits while active and the camera's Z is at least posZ + fallRate. An inactive
                // object skips the wait and starts rising on the first tick.
                if (active && !(camera.eyePosition[2] - fallRate < this.posZ)) {
                    return;
                }
                this.speed = 4.0f;
                this.velocity[1] = speed;
                this.moveState = 1;
                this.sinkSpeed = 2.0f;
                this.velocity[2] = -1.0f;
                break;
            case 1:
                // Rises until posY reaches 149.8, then snaps to exactly 150 so the last step's
                // overshoot does not leave it higher.
                if (!(this.posY >= 149.8f)) {
                    return;
                }
                this.posY = 150.0f;
                this.moveState = 2;
                this.timer = 2.0f;
                this.velocity[2] = -0.85f;
                break;
            case 2:
                this.prevPos[1] = 0.0f;
                this.velocity[1] = 0.0f;
                // With timer 2 the countdown goes 1, 0, -1, so the hover lasts three ticks before
                // aiming starts.
                this.timer -= 1.0f;
                if (this.timer < 0.0f) {
                    moveState = 3;
                }
                break;
            case 3:
                shotTimer -= elapsed;
                aimAtPlayer(elapsed, 10.0f);
                // prevPos[1] is the rotation speed that cullAndQueue adds to the heading. Once it
                // drops below 10 the heading is frozen, and its cosine and sine are cached for the
                // dash.
                if (Math.abs(prevPos[1]) < 10.0f) {
                    speed = 0.1f;
                    prevPos[1] = 0.0f;
                    moveState = 4;
                    cosAngle = (float) Math.cos(Math.toRadians(pos[1]));
                    sinAngle = (float) Math.sin(Math.toRadians(pos[1]));
                }
                break;
            case 4:
                float currentSpeed = this.speed;
                // Speed climbs 0.1 per tick from 0.1, reaching about 4 after 39 ticks. The extra
                // -1 on Z keeps the same backward drift as during the rise.
                if (currentSpeed < 4.0f) {
                    Double.isNaN(currentSpeed);
                    this.speed = (float) (currentSpeed + 0.1d);
                }
                float[] velocity = this.velocity;
                float newSpeed = speed;
                velocity[0] = cosAngle * newSpeed;
                this.velocity[2] = (newSpeed * sinAngle) - 1.0f;
        }
    }

    @Override
    public void onPositionChanged(float[] topLeft, float[] bottomRight) {
        super.onPositionChanged(topLeft, bottomRight);
        double d = bottomRight[1] - topLeft[1];
        Double.isNaN(d);
        // fallRate is a quarter of the Y extent; a height of 40 gives 10.
        this.fallRate = (float) (d * 0.5d * 0.5d);
    }
}
