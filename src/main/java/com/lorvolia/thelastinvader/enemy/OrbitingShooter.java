/*
 * Enemy that swings its angle back and forth between 10 and 170 degrees. It derives pos[1] and its
 * x/z velocity from that angle and slows near the middle of the swing. It fires only when the
 * angle lines up with the direction to the ship.
 */
package com.lorvolia.thelastinvader.enemy;

import com.lorvolia.thelastinvader.GameCamera;
import com.lorvolia.thelastinvader.GameManager;

public class OrbitingShooter extends CpEnemy {
    private final float maxSpeed;
    private final float innerRadius;
    private final float outerRadius;
    private int phase = 0;
    float centerX = 0;
    float angle = 0;
    int turnDirection = 0;

    public OrbitingShooter(int typeId, String name) {
        super(typeId, name);
        maxSpeed = 4;
        innerRadius = 2;
        outerRadius = 2;
        speed = 4;
        velocity[2] = speed;
        turnDirection = -1;
        symmetric = true;
    }

    @Override
    void onTick(GameCamera camera, float delta) {
        // Phase 0 lowers angle by 2 per delta unit until it is at most 10, phase 1 raises it until
        // at least 170; the phase swap takes effect on the next tick.
        switch (phase) {
            case 0:
                if (angle > 10) {
                    angle -= delta * 2;
                } else {
                    phase = 1;
                }
                break;
            case 1:
                if (angle < 170) {
                    angle += delta * 2;
                } else {
                    phase = 0;
                }
        }

        pos[1] = angle - 90;

        // Between 60 and 130 degrees speed is multiplied by 0.8 while above 2, otherwise by 1.2
        // while below 4; e.g. 4 gives 3.2, 2.56, 2.048, 1.64, then grows again, so it hovers near
        // 2 there.
        if (speed > 2 && angle > 60 && angle < 130) {
            speed *= 0.8;
        } else if (speed < 4) {
            speed *= 1.2;
        }
        float radians = (float) Math.toRadians(angle);
        velocity[2] = (float) (speed  * Math.sin(radians));
        velocity[0] = (float) (speed * Math.cos(radians));

        if (isInSight()) {
            shotTimer -= delta;
            if (shotTimer < 0 && Math.random() < fireChance) {
                float diff = (float) Math.toDegrees(Math.atan2(GameManager.ship.posZ - posZ, GameManager.ship.posX - posX));
                // Shoots only when the heading to the ship, atan2 of the z and x differences in
                // degrees, is within 1 degree of angle; otherwise shotTimer stays negative and the
                // check repeats each tick.
                if (Math.abs(diff - angle) < 1) {
                    acquireFromPool(pos[1] + aimOffset, velocity[2], fireMode);
                    shotTimer = fireInterval;
                }
            }
        }
    }


    @Override
    public void onPositionChanged(float[] topLeft, float[] bottomRight) {
        super.onPositionChanged(topLeft, bottomRight);
        centerX = newPos[0];
        centerX -= polygons.get(0).getWidth();
    }
}
