/*
 * Enemy that sways along X around the ship's position. Each tick it pushes velocity[0] by
 * wobbleStep toward its current direction, up to ±limit (2.5). Once past the ship, it reverses
 * when its cooldown runs out or it leaves the X range held in oldPos and newPos. Each reversal
 * multiplies cooldownBase by decay, so swings grow shorter, and pos[2] tilts with the sideways
 * speed.
 */
package com.lorvolia.thelastinvader.enemy;

import com.lorvolia.thelastinvader.GameCamera;
import com.lorvolia.thelastinvader.GameManager;

public class WobbleEntity extends CpEnemy {
    private int cooldown = 0;

    float wobbleStep = 0.1f;
    private float decay = 0.6f;
    private int cooldownBase = 100;
    /**
     * Starts toward positive X (1) when the random value is at most 0.5, otherwise toward negative
     * X (0), so each side is about equally likely.
     */
    private int direction = !(Math.random() > 0.5d) ? 1 : 0;

    public WobbleEntity(int id, String name) {
        super(id, name);
        setLimit(2.5f);
    }

    @Override
    void onTick(GameCamera camera, float elapsed) {
        if (disabled) {
            return;
        }
        switch (this.direction) {
            case 0:
                if (this.velocity[0] > (-limit)) {
                    float[] velocity = this.velocity;
                    velocity[0] = velocity[0] - wobbleStep;
                }
                float leftX = posX;
                if (leftX < GameManager.ship.posX) {
                    this.cooldown--;
                    // The cooldown counts down only while past the ship. It starts at 0, so the
                    // first crossing reverses at once, and with decay 0.6 cooldownBase goes 100,
                    // 60, 36, 21, 12 over successive reversals.
                    if (this.cooldown < 0 || leftX < this.oldPos[0]) {
                        this.cooldownBase = (int) (this.cooldownBase * decay);
                        this.cooldown = this.cooldownBase;
                        this.direction = 1;
                        break;
                    }
                }
                break;
            case 1:
                if (this.velocity[0] < limit) {
                    float[] velocity = this.velocity;
                    velocity[0] = velocity[0] + wobbleStep;
                }
                float rightX = posX;
                if (rightX > GameManager.ship.posX) {
                    this.cooldown--;
                    if (this.cooldown >= 0) {
                        // Past the ship on the positive side, it reverses early only if it goes
                        // beyond newPos[0]; a negative cooldown reverses it regardless.
                        if (rightX > this.newPos[0]) {
                            this.direction = 0;
                            this.cooldownBase = (int) (this.cooldownBase * decay);
                            this.cooldown = this.cooldownBase;
                            break;
                        }
                    } else {
                        this.direction = 0;
                        this.cooldownBase = (int) (this.cooldownBase * decay);
                        this.cooldown = this.cooldownBase;
                        break;
                    }
                }
                break;
        }
        // Roll follows sideways speed; velocity[0] of 2.5 gives 12.5.
        this.pos[2] = 5.0f * this.velocity[0];
    }

    @Override
    public void onPositionChanged(float[] topLeft, float[] bottomRight) {
        super.onPositionChanged(topLeft, bottomRight);
        // Pulls the X bounds inward by the object's width so it turns before its edge reaches the
        // original corners. super must set oldPos and newPos first.
        this.oldPos[0] = this.oldPos[0] + getWidth();
        this.newPos[0] = this.newPos[0] - getWidth();
        // A forward speed above 1 shrinks decay: velocity[2] of 3 turns 0.6 into 0.1, so
        // cooldownBase collapses to 10 after the first reversal.
        if (this.velocity[2] > 1.0f) {
            this.decay /= this.velocity[2] * 2.0f;
        }
    }
}
