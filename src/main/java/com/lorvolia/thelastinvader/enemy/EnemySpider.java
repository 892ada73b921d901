/*
 * A walking enemy driven by aiState: -1 waits for activation, 0 steers at the player, 1 steers
 * toward the point (extentX, extentZ), and 2 pauses after backing out of a collision.
 * chooseNewTarget picks the next state and point. onTick adds the distance walked to idleTimer,
 * which walk and the pause state test to decide when to choose again. Distances to the ship use
 * only x and z.
 */
package com.lorvolia.thelastinvader.enemy;

import android.util.Log;

import com.lorvolia.thelastinvader.GameCamera;
import com.lorvolia.thelastinvader.GameLogic;
import com.lorvolia.thelastinvader.GameManager;

public class EnemySpider extends AnimatedSprite {
    GameCamera target;
    int aiState = -1;
    private float idleLimit = 150;
    float idleTimer = 0;
    float playerDistance = 10000;
    int jumpCooldown = 0;

    public EnemySpider(int id, String name) {
        super(id, name);
        speed = 3;
        setMoveSpeed(speed);
        symmetric = true;
        collidable = false;
        setRenderMode(RendererMode.ANIMATED);
        setAnimateMeshes(true);
    }

    private void walk(float step, GameCamera camera) {
        // Each walking tick there is a 1% chance, or a certainty within 100 units of the ship, of
        // switching to chasing. Otherwise, after walking more than 150 units, a new target is
        // picked.
        if (Math.random() < 0.01 || playerDistance < 100) {
            aiState = 0;
        } else if (idleTimer > idleLimit) {
            chooseNewTarget(camera);
        }
        double sp = speed;
        // Speed is divided by max(1, |prevPos[1]| × 1.5). Example: speed 3 with prevPos[1] 4 gives
        // 3 / 6 = 0.5, while values below 2/3 keep full speed.
        sp /= Math.max(1, Math.abs(prevPos[1])*1.5);
        float currentSpeed = (float)sp;
        // pos[1] is the heading in degrees and is turned into x and z velocity.
        velocity[0] = (float)(Math.cos(Math.toRadians(pos[1])) * currentSpeed);
        velocity[2] = (float)(Math.sin(Math.toRadians(pos[1])) * currentSpeed);
        if (jumpCooldown > -1) {
            jumpCooldown -= step;
        }
        // The frame duration grows as speed falls, and is never below 1.
        tickAnimation(Math.max(1, frameDuration / currentSpeed), step);
        // Each walk tick adds the spider to the shared GameLogic.shots array and advances
        // shotCount.
        GameLogic.shots[GameLogic.shotCount ++] = this;
    }

    /**
     * Picks a point sharing one coordinate with the spider and the other with the ship, so the
     * walk runs along one axis into the ship's row or column.
     */
    private void chooseSideTarget() {
        if ((float) Math.random() > 0.5) {
            extentX = posX;
            extentZ = GameManager.ship.posZ;
        } else {
            extentX = GameManager.ship.posX;
            extentZ = posZ;
        }
    }
    /**
     * Chases only within 250 units, and only when the ship is within 20 units on x or on z; it
     * then walks straight along the other axis.
     */
    private boolean tryChaseTarget() {
        if (playerDistance > 250) {
            return false;
        }
        if (Math.abs(GameManager.ship.posX - posX) < 20) {
            extentX = posX;
            extentZ = GameManager.ship.posZ;
            return true;
        } else if (Math.abs(GameManager.ship.posZ - posZ) < 20) {
            extentX = GameManager.ship.posX;
            extentZ = posZ;
            return true;
        }
        return false;
    }
    private void chooseNewTarget(GameCamera camera) {
        float r = (float) Math.random();
        // A recent bump raises jumpCooldown and cuts the chance of chasing from 30% to 10%. Of the
        // rest, r below 0.6 goes to a ship-aligned point, and the last 40% goes 200 units along a
        // random axis.
        float jumpThreshold = jumpCooldown > 2 ? 0.1f : 0.3f;
        if (r < jumpThreshold) {
            aiState = 0;
        } else if (r < 0.6) {
            if (!tryChaseTarget()) {
                chooseSideTarget();
            }
            aiState = 1;
        } else {
            r = (float) Math.random();
            if (r < 0.25) {
                extentX = posX - 200;
                extentZ = posZ;
            } else if (r < 0.5) {
                extentX = posX + 200;
                extentZ = posZ;
            } else if (r < 0.75) {
                extentX = posX;
                extentZ = posZ - 200;
            } else {
                extentX = posX;
                extentZ = posZ + 200;
            }
            aiState = 1;
        }
        jumpCooldown = 0;
        idleTimer = 0;
        step = 1;
    }
    @Override
    public void killIfEmpty() {
        // Backs out by its last step, reverses and halves its velocity, and pauses. Repeated calls
        // while already paused do nothing.
        if (aiState != 2) {
            translate(-stepX, 0, -stepZ);
            idleTimer = 0;
            jumpCooldown += 4;
            velocity[0] *= -0.5f;
            velocity[2] *= -0.5f;
            step = -1;
            aiState = 2;
        }
    }
    /**
     * Being culled and queued wakes an inactive spider straight into chasing.
     */
    @Override
    public void cullAndQueue(float step, GameCamera camX) {
        super.cullAndQueue(step, camX);
        if (aiState == -1) {
            aiState = 0;
        }
    }
    @Override
    void onTick(GameCamera camera, float step) {
        if (disabled) return;
        target = camera;

        playerDistance = (float) Math.sqrt((posX - GameManager.ship.posX) * (posX - GameManager.ship.posX) +
                (posZ - GameManager.ship.posZ) * (posZ - GameManager.ship.posZ));
        switch (aiState) {
            case -1:
                if (checkActivation(camera)) {
                    aiState = 0;
                    aimAtPlayer(step, moveSpeed);
                    walk(step, camera);
                } else {
                    return;
                }
                break;
            case 0:
                aimAtPlayer(step, moveSpeed);
                walk(step, camera);
                break;
            case 1:
                turnToward(extentX, extentZ, step, moveSpeed);
                walk(step, camera);
                break;
            case 2:
                tickAnimation(frameDuration * 2, step);
                // idleTimer keeps growing from the halved velocity. With velocity reduced to 0.5
                // and step 1, it passes 20 after 41 ticks unless something else changes velocity.
                if (idleTimer > 20) {
                    this.step = 1;
                    chooseNewTarget(camera);
                }
                break;
        }
        idleTimer += (Math.abs(velocity[0]) + Math.abs(velocity[2])) * step;
    }
    @Override
    public boolean isVisibleTo(GameCamera camera) {
        // Once visible is set, the base test is skipped.
        if (visible) {
            return true;
        } else {
            return super.isVisibleTo(camera);
        }
    }

    @Override
    public boolean collidesWithBox(MapObject other) {
        if (boundsValid && other.boundsValid) {
            if (radiusSq == 0) {
                Log.e("CpEnemySpider", "Object has 0 radius!?!?!: " + objectName + ", " + posX + "," + posY + "," + posZ + ", " + typeId);
            }
            // Ignores height. With radiusSq 100 on both objects the threshold is 150, so centres
            // closer than about 12.2 units collide.
            float avgx = posX - other.posX;
            float avgz = posZ - other.posZ;
            return (avgx*avgx) + (avgz*avgz) < (radiusSq * 0.5f) + other.radiusSq;
        }
        return super.collidesWithBox(other);
    }
}
