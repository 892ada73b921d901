/*
 * Drives an enemy that waits until the camera comes near, then steers in X and Z toward a target
 * point, and drifts on once it gets there. onPositionChanged runs at placement: it records the
 * starting X, shifts the enemy sideways to one edge of the span it is given, and works out the
 * trigger offset. onTick then runs a three-state machine kept in state: 0 waits, 1 steers with a
 * speed cap that ramps with distance, and 2 damps the sideways motion.
 */
package com.lorvolia.thelastinvader.enemy;

import com.lorvolia.thelastinvader.GameCamera;
import com.lorvolia.thelastinvader.GameManager;
import com.lorvolia.thelastinvader.Polygon;

public class ChaseBehaviour extends CpEnemy {

    private int state = 0;

    float targetX = 0;
    float triggerOffset = 0;

    public ChaseBehaviour(int enemyType, String assetFileName) {

        super(enemyType, assetFileName);

        this.velocity[2] = 2.5f;
        this.limit = this.velocity[2];
        this.symmetric = true;
    }

    @Override
    void onTick(GameCamera gameCamera, float eventDurationInSeconds) {

        switch (this.state) {

            case 0:
                // The enemy leaves state 0 once posZ passes the eye Z less triggerOffset. Types
                // 226 and 227 aim at the ship's current X, and other types aim at the X recorded
                // at placement.
                if (this.posZ > gameCamera.eyePosition[2] - this.triggerOffset) {

                    this.state = 1;
                    if (this.typeId == 226 || this.typeId == 227) {
                        this.setExtent(GameManager.ship.posX, 150, this.posZ);
                    }
                    else {
                        this.setExtent(this.targetX, 150, this.posZ);
                    }

                    this.velocity[2] = 2.5f - eventDurationInSeconds;
                }

                break;

            case 1:

                float dx = this.extentX - this.posX;
                float dz = this.extentZ - this.posZ;
                float distance = (float) Math.sqrt(dx * dx + dz * dz);

                //Decellerate if close

                if (distance < 10) {

                    // limit moves by 0.08 per tick with no clamp. From 0.04 it can reach -0.04,
                    // and from 2.49 it can reach 2.57.
                    if (this.limit > 0) {

                        this.limit -= 0.08f;
                    }
                }
                else {

                    if (this.limit < 2.5f) {

                        this.limit += 0.08f;
                    }
                }

                if (distance < 5) {

                    this.velocity[2] = 2.5f;
                    this.state = 2;
                }
                else {

                    // Velocity is the unit vector toward the extent, scaled by limit, so speed
                    // equals limit at any distance. For example, dx 3 and dz 4 with limit 2.5 give
                    // 1.5 and 2.
                    this.velocity[0] = (dx / distance) * this.limit;
                    this.velocity[2] = (dz / distance) * this.limit;
                    this.tryFire(eventDurationInSeconds);
                }

                break;

            case 2:

                this.velocity[0] *= 0.9;
                this.velocity[2] = 2.5f - eventDurationInSeconds;
                break;
        }
        this.pos[2] = this.velocity[0] * 10;
    }

    @Override
    public void onPositionChanged(float[] prevPos, float[] newPos) {

        super.onPositionChanged(prevPos, newPos);

        // This is read before the translate below, so targetX keeps the X at which the enemy was
        // placed.
        this.targetX = posX;

        //Types 202 and 227 start at the newPos edge, others at the prevPos edge
        float shiftX;
        if (this.typeId == 202 || this.typeId == 227) {

            shiftX = newPos[0] - this.polygons.get(0).getWidth();
        }

        else {

            shiftX = prevPos[0] + this.polygons.get(0).getWidth();
        }

        shiftX -= this.posX;

        this.translate(shiftX, 0, 0);

        // triggerOffset is a fifth of newPos[1] minus prevPos[1], plus the first polygon's height.
        // For example, a span of 100 and a height of 8 give 28.
        float targetZ = newPos[1] - prevPos[1];
        this.triggerOffset = targetZ * 0.2f;
        this.triggerOffset += ((Polygon) this.polygons.get(0)).getHeight();
    }
}
