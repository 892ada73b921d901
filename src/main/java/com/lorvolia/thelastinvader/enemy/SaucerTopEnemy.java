/*
 * Saucer enemy that sweeps in x between bounds from its path, keeps within zRange of the camera in
 * z, and fires random bursts. onPositionChanged narrows the x bounds by half the polygon width and
 * computes zRange, which onTick relies on.
 */
package com.lorvolia.thelastinvader.enemy;

import android.util.Log;

import com.lorvolia.thelastinvader.GameCamera;

public class SaucerTopEnemy extends CpEnemy {
    float zRange;
    boolean shooting = false;
    int shotCounter = 0, cooldown = 0;
    float direction = 1;

    public SaucerTopEnemy(int type, String name) {
        super(type, name);
        speed = 0.2f;
        velocity[2] = -0.6f;
        velocity[0] = 1;
        setHp(40);
        fireMode = 1;
    }

    @Override
    void onTick(GameCamera camera, float dt) {
        if (frozen || dt == 0) return;
        // About a 0.8% chance per tick starts a burst; shots fire at counter 0, 60 and so on up to
        // 480, nine in all, with the counter passed as the angle.
        if (!shooting && Math.random() < 0.008f) {
            shooting = true;
            shotCounter = 0;
        }
        if (shooting) {
            if (shotCounter % 60 == 0) acquireFromPool(shotCounter, velocity[2], fireMode);
            shotCounter++;
            if (shotCounter > 480) shooting = false;
        }

        cooldown--;

        if (speed > 1) {
            Log.e(" CpEnemySaucerTop", "Why?");
            speed = 1;
        }

        // Keeps the saucer within zRange of the camera's z, drifting forward or pulling back.
        if (posZ < camera.eyePosition[2] - zRange) {
            velocity[2] = 0.2f;
        } else if (posZ > camera.eyePosition[2] + zRange) {
            velocity[2] = -1.5f;
        }

        // Reverses at the x bounds; inside them a positive delay sets speed 1 and cooldown 60, and
        // once cooldown falls below 0 a random direction, z velocity -1.5, speed 0.2 and cooldown
        // 400 are set.
        if (posX < oldPos[0]) {
            direction = 1;
        } else if (posX > newPos[0]) {
            direction = -1;
        } else if (delay > 0) {
            speed = 1;
            cooldown = 60;
        } else if (cooldown < 0) {
            float random = (float) Math.random();
            cooldown = 400;
            if (random < 0.5f) direction = 1;
            else direction = -1;
            velocity[2] = -1.5f;
            speed = 0.2f;
        }
        velocity[0] = direction * speed;

        // Scales with speed, e.g. 30 at the capped speed of 1 and 6 at 0.2.
        prevPos[1] = speed * 30;
    }

    @Override
    public boolean isVisibleTo(GameCamera camera) {
        if (visible) return true;
        return super.isVisibleTo(camera);
    }

    @Override
    public void onPositionChanged(float[] oldPos, float[] newPos) {
        super.onPositionChanged(oldPos, newPos);
        float widthHalf = polygons.get(0).getWidth() / 2;
        float heightHalf = polygons.get(0).getHeight() / 2;
        this.oldPos[0] += widthHalf;
        this.newPos[0] -= widthHalf;
        // e.g. a span of 10 in the second coordinate and a height of 2 give zRange 5 - 1 = 4.
        zRange = (this.newPos[1] - this.oldPos[1]) * 0.5f - heightHalf;
    }
}
