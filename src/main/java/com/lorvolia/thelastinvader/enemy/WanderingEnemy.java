/*
 * Enemy with 100 hp that first rises to height 150. It then picks a random point in its area,
 * turns toward it and flies there, over and over, and fires at the ship now and then while
 * uncloaked. onPositionChanged must run before a target is picked, since it sets the area sizes
 * from the bounds and the first polygon. Turning treats pos[1] as the heading in degrees and
 * prevPos[1] as the turn rate, and flying writes the x and z velocity.
 */
package com.lorvolia.thelastinvader.enemy;

import com.lorvolia.thelastinvader.GameCamera;
import com.lorvolia.thelastinvader.GameManager;
import com.lorvolia.thelastinvader.Polygon;

public class WanderingEnemy extends CpEnemy {
    /**
     * Smallest distance to the target seen so far in state 3; a growing distance ends the flight.
     */
    float bestDistance = 0.0f;
    float dirX = 0.0f;
    float dirY = 0.0f;
    int phase2 = 0;
    float rangeX;
    float rangeY;
    float speedScale = 1.0f;
    int state = 0;
    float targetAngle = 0.0f;
    float targetHeight;
    float targetWidth;
    float targetX;
    float targetY;
    /**
     * +1 or -1, whichever turns the shorter way toward targetAngle.
     */
    float turnDir = 0.0f;

    public WanderingEnemy(int typeId, String resourceName) {
        super(typeId, resourceName);
        this.velocity[2] = -0.5f;
        this.velocity[0] = 0.0f;
        setHp(100);
        this.speed = 0.0f;
        this.fireMode = 0;
        setLimit(3.0f);
        setChasing(true);
        this.collisionMode = CullMode.CHECKY;
        this.symmetric = true;
        setRotateCollisionShapes(true);
    }

    // state 0: waiting to come into view, 1: pick a new target, 2: turn towards it, 3: fly to it
    @Override
    void onTick(GameCamera camera, float origin) {
        if (!this.frozen && origin != 0.0f) {
            int i = this.state;
            if (i == 0 || i == 1) {
                if (i == 0) {
                    if (!checkActivation(camera)) {
                        return;
                    }
                    this.state = 1;
                }
                // Climbs at a rate of at least 1.5, and faster when far below: at y 50 the rate is
                // 100 / 25 = 4.
                if (this.posY < 150.0f) {
                    this.velocity[1] = Math.max((150.0f - this.posY) / 25.0f, 1.5f);
                    return;
                }
                this.velocity[1] = 0.0f;
                // Target x is uniform in a window of width rangeX, centred on half the model
                // width. With width 40 and rangeX 200 it falls in -80..120.
                this.targetX = (this.targetWidth * 0.5f) + ((float) (Math.random() * this.rangeX));
                this.targetX = (float) (this.targetX - (this.rangeX * 0.5d));
                this.targetY = (this.targetHeight * 0.5f) + ((float) (Math.random() * this.rangeY));
                this.targetY = (float) (this.targetY - (this.rangeY * 0.5d));
                this.state = 2;
                // The angle is measured with z taken relative to the camera eye, then wrapped into
                // 0..360.
                this.targetAngle = (float) Math.toDegrees(Math.atan2(this.targetY - (this.posZ - camera.eyePosition[2]), this.targetX - this.posX));
                this.targetAngle %= 360.0f;
                if (this.targetAngle < 0.0f) {
                    this.targetAngle += 360.0f;
                }
                float currentAngle = this.pos[1];
                if (currentAngle < 0.0f) {
                    currentAngle += 360.0f;
                }
                // Chooses the shorter turn: a target of 350 and a heading of 10 differ by 340,
                // which is over 180, so turnDir is -1.
                float angleDiff = Math.abs(this.targetAngle - currentAngle);
                if (this.targetAngle > currentAngle) {
                    if (angleDiff > 180.0f) {
                        this.turnDir = -1.0f;
                    } else {
                        this.turnDir = 1.0f;
                    }
                } else if (angleDiff > 180.0f) {
                    this.turnDir = 1.0f;
                } else {
                    this.turnDir = -1.0f;
                }
            } else if (i == 2) {
                float currentAngle = this.pos[1];
                if (currentAngle < 0.0f) {
                    currentAngle += 360.0f;
                }
                float angleDiff = Math.abs(this.targetAngle - currentAngle);
                // The turn rate is capped at 3. Once less than 3 remains, the heading counts as
                // reached and its direction vector is stored for the flight.
                float turnSpeed = Math.min(angleDiff, 3.0f);
                this.prevPos[1] = turnDir * turnSpeed;
                rotatePolygons(this.posX, this.posZ, this.prevPos[1] * origin);
                if (turnSpeed < 3.0f) {
                    this.dirX = (float) Math.cos(Math.toRadians(this.pos[1]));
                    this.dirY = (float) Math.sin(Math.toRadians(this.pos[1]));
                    this.state = 3;
                    this.bestDistance = 0.0f;
                    // bestDistance starts large, so the first distance check in state 3 always
                    // passes.
                    this.bestDistance = 100000.0f;
                }
            } else if (i == 3) {
                this.prevPos[1] = 0.0f;
                float dx = this.targetX - this.posX;
                float dy = this.targetY - (this.posZ - camera.eyePosition[2]);
                float d = (float) Math.sqrt((dx * dx) + (dy * dy));
                // Brakes by 0.05 within 60 of the target while speed is above 0.1; otherwise
                // accelerates by 0.05 up to limit.
                if (d < 60.0f && this.speed > 0.1f) {
                    this.speed -= 0.05f;
                } else if (this.speed < this.limit) {
                    this.speed += 0.05f;
                }
                // Within 10 of the target, or as soon as the distance grows (as after
                // overshooting), it halves speed and goes back to state 1 for a new target.
                if (d < 10.0f || d > this.bestDistance) {
                    this.speed = (float) (this.speed * 0.5d);
                    this.state = 1;
                    this.velocity[0] = this.dirX * this.speed;
                    this.velocity[2] = this.dirY * this.speed;
                } else {
                    this.velocity[0] = this.dirX * this.speed;
                    this.velocity[2] = this.dirY * this.speed;
                    this.bestDistance = d;
                }
                // When applyGravity is set, the ship's gravity is subtracted from the z velocity.
                if (this.applyGravity) {
                    this.velocity[2] -= GameManager.ship.gravity;
                }
            }
            updateCloakTimer(origin);
            // While uncloaked it has a 0.5% chance per tick to fire, aimed at the ship's current x
            // and z.
            if (this.isUncloaked() && Math.random() < 0.005f) {
                MapObject ship = GameManager.ship;
                float dx = ship.posX - this.posX;
                acquireFromPool((float) Math.toDegrees(Math.atan2(ship.posZ - this.posZ, dx)), this.velocity[2], this.fireMode);
            }
        }
    }

    @Override
    public boolean isVisibleTo(GameCamera camera) {
        // Once visible, it stays visible without asking the base check again.
        if (this.visible) {
            return true;
        }
        return super.isVisibleTo(camera);
    }

    @Override
    public void onPositionChanged(float[] oldPos, float[] curPos) {
        super.onPositionChanged(oldPos, curPos);
        this.targetWidth = ((Polygon) this.polygons.get(0)).getWidth();
        this.targetHeight = ((Polygon) this.polygons.get(0)).getHeight();
        // Each range is the bounds span less the model size, so a target picked from the window
        // keeps the model inside.
        this.rangeX = (this.newPos[0] - this.oldPos[0]) - this.targetWidth;
        this.rangeY = (this.newPos[1] - this.oldPos[1]) - this.targetHeight;
    }

    @Override
    public boolean collides(MapObject other) {
        // Collisions count only while it is in range and uncloaked.
        if (!isInRange() || !isUncloaked()) {
            return false;
        }
        return super.collides(other);
    }
}
