/*
 * Homing enemy that, once activated, turns toward the player each tick, moves along its heading in
 * the X–Z plane (optionally pulled by the ship's gravity) and fires. A call to killIfEmpty starts
 * a bounce: X and Z velocity reverse at half strength and homing pauses for about 100 ticks, after
 * which onTick resumes steering.
 */
package com.lorvolia.thelastinvader.enemy;

import com.lorvolia.thelastinvader.GameCamera;
import com.lorvolia.thelastinvader.GameManager;

public class BouncingEntity extends AnimatedSprite {
    int bounceCount = 0;
    private boolean bouncing = false;

    public BouncingEntity(int id, String name) {
        super(id, name);
        speed = 3.0f;
        setMoveSpeed(4.0f);
        symmetric = true;
        setRotationLocked(false);
    }

    @Override
    public void killIfEmpty() {
        // Only the first call starts a bounce. While bouncing, further calls leave velocity
        // untouched, so repeated calls do not keep flipping direction.
        if (!this.bouncing) {
            this.bouncing = true;
            this.velocity[0] = (-0.5f) * this.velocity[0];
            this.velocity[2] = (-0.5f) * this.velocity[2];
        }
    }

    @Override
    void onTick(GameCamera camera, float elapsed) {
        if (disabled) {
            return;
        }
        // For typeId 246 the object stops updating once progress passes three quarters of
        // maxProgress; with maxProgress 20 it freezes when progress exceeds 15.
        if (typeId == 246) {
            double currentProgress = progress;
            double maxValue = maxProgress;
            Double.isNaN(maxValue);
            if (currentProgress > maxValue * 0.75d) {
                return;
            }
        }
        if (checkActivation(camera)) {
            super.onTick(camera, elapsed);
            if (!this.bouncing) {
                aimAtPlayer(elapsed, moveSpeed);
                // pos[1] is the heading in degrees. Speed 3 at 90 degrees gives velocity about (0,
                // y, 3), and at 0 degrees (3, y, 0), before gravity is subtracted from Z.
                float rads = (float) Math.toRadians(pos[1]);
                double speedX = speed;
                double angle = rads;
                double cos = Math.cos(angle);
                Double.isNaN(speedX);
                this.velocity[0] = (float) (speedX * cos);
                double speedZ = speed;
                double sin = Math.sin(angle);
                Double.isNaN(speedZ);
                this.velocity[2] = (float) (speedZ * sin);
                if (applyGravity) {
                    float[] velocity = this.velocity;
                    velocity[2] = velocity[2] - GameManager.ship.gravity;
                }
                tryFire(elapsed);
            } else {
                // The counter runs 101 ticks from zero before homing resumes, and it is reset so
                // the next bounce lasts as long.
                this.bounceCount++;
                if (this.bounceCount > 100) {
                    this.bouncing = false;
                    this.bounceCount = 0;
                }
            }
        }
    }

    @Override
    public boolean isVisibleTo(GameCamera camera) {
        // Once the visible flag is set, the frustum test in the base class is skipped.
        if (visible) {
            return true;
        }
        return super.isVisibleTo(camera);
    }

    @Override
    public void onPositionChanged(float[] topLeft, float[] bottomRight) {
        super.onPositionChanged(topLeft, bottomRight);
        // Every type except 243 asks for solid notifications after its bounds change.
        if (typeId != 243) {
            this.receiveSolidNotification = true;
        }
    }
}
