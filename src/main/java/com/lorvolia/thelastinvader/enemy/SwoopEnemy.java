/*
 * Enemy that waits until first seen, jumps ahead, descends to height 150, then may orbit and
 * attack. Its state field runs 0 (waiting), 2 (descending), 3 (hovering) and 4 (finished).
 * isVisibleTo moves it from 0 to 2, and onTick moves it from 2 to 3 and from 3 to 4.
 * onPositionChanged resets velocity and sets the collision mode to always-out. hoverToAltitude
 * switches that mode to always-in on reaching height, unless wasOut was set.
 */
package com.lorvolia.thelastinvader.enemy;

import com.lorvolia.thelastinvader.GameCamera;

public class SwoopEnemy extends AnimatedSprite {
    /**
     * Holds the result of the last base visibility check. It is refreshed on every isVisibleTo
     * call and read by onTick.
     */
    boolean inView = false;
    float descentSpeed = 0.0f;
    /**
     * 0 waits for first sight, 2 descends, 3 hovers at height 150 and 4 is finished; enqueue skips
     * 0 and 4.
     */
    int state = 0;
    boolean wasOut = false;

    public SwoopEnemy(int typeId, String resourceName) {
        super(typeId, resourceName);
        this.acceleration = 0.03f;
        // Attacking stays off until the enemy hovers in state 3 with bounces set.
        this.canAttack = false;
        this.paused = true;
    }

    /**
     * Returns true once the enemy sits at height 150, and always for type 281. Otherwise it sets a
     * downward y velocity for this frame and returns false.
     */
    private boolean hoverToAltitude(float frameDelta) {
        if (this.typeId == 281) {
            return true;
        }
        if (this.posY > 150.0f) {
            // Descent speed grows by acceleration times frameDelta until it reaches 3.
            if (this.descentSpeed < 3.0f) {
                this.descentSpeed += this.acceleration * frameDelta;
            }
            // The step is capped at the remaining gap above 150 and divided by frameDelta. For
            // example, y 152, speed 3 and delta 2 give min(2, 3) / 2, a velocity of -1.
            this.velocity[1] = (-Math.min(this.posY - 150.0f, this.descentSpeed)) / frameDelta;
            return false;
        }
        // Clamps y to exactly 150, which also covers an enemy that started below that height.
        this.posY = 150.0f;
        this.velocity[1] = 0.0f;
        // The mode becomes always-in only if onPositionChanged never found it already always-out.
        if (!this.wasOut) {
            this.collisionMode = CullMode.ALWAYS_IN;
        }
        return true;
    }

    @Override
    void onTick(GameCamera camera, float origin) {
        // A zero frame delta does nothing, so no state changes while time is stopped.
        if (origin != 0.0f) {
            switch (this.state) {
                case 0:
                    return;
                case 2:
                    if (this.renderMode == RendererMode.ANIMATED) {
                        tickAnimation(this.frameDuration, origin);
                    }
                    // Moves to state 3 once it is at height while in view, or once its z is behind
                    // the camera eye.
                    if ((hoverToAltitude(origin) && this.inView) || this.posZ < camera.eyePosition[2]) {
                        this.state = 3;
                    }
                    return;
                case 3:
                    if (this.renderMode == RendererMode.ANIMATED) {
                        tickAnimation(this.frameDuration, origin);
                    }
                    // Orbiting and attacking start only at height and with bounces set; pos[2]
                    // then tilts with the x velocity.
                    if (hoverToAltitude(origin) && this.bounces) {
                        applyOrbit(origin);
                        this.canAttack = true;
                        this.pos[2] = this.velocity[0] * this.tiltFactor;
                    }
                    // Once out of view and behind the camera, it finishes in state 4 and unfreezes
                    // each of its children.
                    if (!this.inView && this.posZ < camera.eyePosition[2]) {
                        markSurfaceReady();
                        this.state = 4;
                        if (this.children != null) {
                            for (int i = 0; i < this.children.size(); i++) {
                                ((MovingMapObject) this.children.get(i)).frozen = false;
                            }
                        }
                    }
                    return;
                default:
                    return;
            }
        }
    }

    @Override
    public boolean isVisibleTo(GameCamera camera) {
        // Visibility is cached for onTick before any state handling runs.
        this.inView = super.isVisibleTo(camera);
        if (this.state == 0) {
            if (!this.inView) {
                return false;
            }
            // On first sight it jumps ahead by delay + 2 * (gap to bounds[1].z + z speed), and
            // its children move with it. E.g. 10 + 2 * (30 + 20) = 110.
            float extra = this.delay + ((Math.abs(this.posZ - this.bounds[1].z) + this.velocity[2]) * 2.0f);
            translate(0.0f, 0.0f, extra);
            if (this.children != null) {
                for (int i = 0; i < this.children.size(); i++) {
                    ((MovingMapObject) this.children.get(i)).translate(0.0f, 0.0f, extra);
                }
            }
            this.state = 2;
            // It starts moving with its base velocity, but a non-negative base z velocity is
            // replaced by speed.
            this.velocity[0] = this.baseVelocity[0];
            this.velocity[1] = this.baseVelocity[1];
            if (this.baseVelocity[2] < 0.0f) {
                this.velocity[2] = this.baseVelocity[2];
            } else {
                this.velocity[2] = this.speed;
            }
            return true;
        } else if (this.inView || this.state > 0) {
            return true;
        } else {
            return false;
        }
    }

    @Override
    public void onPositionChanged(float[] oldPos, float[] curPos) {
        super.onPositionChanged(oldPos, curPos);
        // Each position change stops x and y and sets z velocity to 20. That value then feeds the
        // jump distance in isVisibleTo.
        this.velocity[0] = 0.0f;
        this.velocity[1] = 0.0f;
        this.velocity[2] = 20.0f;
        // wasOut records that the mode was already always-out before this reset, so
        // hoverToAltitude leaves it out.
        if (this.collisionMode == CullMode.ALWAYS_OUT) {
            this.wasOut = true;
        }
        this.collisionMode = CullMode.ALWAYS_OUT;
    }

    @Override
    public void enqueue() {
        // Only descending or hovering enemies are queued.
        if (this.state == 2 || this.state == 3) {
            super.enqueue();
        }
    }
}
