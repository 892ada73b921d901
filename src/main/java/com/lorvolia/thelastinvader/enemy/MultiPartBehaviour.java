/*
 * Controls a master enemy whose first child acts as a shield: while that child is attached
 * (disabled true) and alive, ship hits, bullets and timed damage go to it instead of the master.
 * update handles collisions, advance applies timed damage, and updateSlaves carries each attached
 * child along with the master and detaches children by mode. releaseSlave counts children of
 * sub-functions 2 and 11, and refreshChildren runs after each master hit. update and advance read
 * children.get(0), so they need at least one child.
 */
package com.lorvolia.thelastinvader.enemy;

import com.lorvolia.thelastinvader.GameCamera;
import com.lorvolia.thelastinvader.GameManager;

public class MultiPartBehaviour extends  MasterBehaviour {

    /**
     * Threshold for the master's per-step |stepX| + |stepZ|, which sets a function-1 child's state
     * in updateSlaves. It is 1.5 unless setMaxSpread changes it.
     */
    float maxSpread;

    /**
     * Behaviour for an enemy that may have sub-objects.
     * The first child shields the master while it is attached.
     */

    public MultiPartBehaviour(CpEnemy controlledObject) {

        super(controlledObject);

        this.maxSpread = 1.5f;
    }

    @Override
    public void update() {

        // The ship collision is tested first. Bullets are checked only when it dealt no damage and
        // the master canAct.
        int hitPoints = GameManager.ship.onCollide(this.master);
        MovingMapObject bossShield = (MovingMapObject) this.master.children.get(0);

        if (hitPoints > 0) {

            //Hit slave bossShield first while attached
            if (bossShield.disabled && bossShield.state == 0) {

                bossShield.hit(hitPoints, 1);

                if (bossShield.state != 0) {

                    this.master.hasBehavior = false;

                    //detach bossShield once destroyed
                    bossShield.disabled = false;
                }
            }
            else {
                this.master.hit(hitPoints, 1);
                this.refreshChildren();
            }
        }

        else if (this.master.canAct()) {

            // This lowers the shield's delay, not the master's, once per call in which the ship
            // dealt no hit.
            bossShield.delay -= 1;

            for (int i=0; i<GameManager.ship.activeBulletCount; i++) {

               Bullet bullet = GameManager.ship.activeBullets[i];

                if (bullet.state == 0 && this.master.collides(bullet)) {

                    //Immediately disable bullet
                    bullet.state = 1;
                    bullet.countdown = 8;

                    // Each overlapping live bullet is spent before it deals damage, so it hurts
                    // either the shield or the master, never both, and the loop goes on to the
                    // remaining bullets.
                    if (bossShield.disabled && bossShield.state == 0) {

                        bossShield.collideWith(bullet);

                        if (bossShield.state != 0) {

                            this.master.hasBehavior = false;
                        }
                    }
                    //Otherwise hit master object directly
                    else {

                        this.master.collideWith(bullet);
                        this.refreshChildren();
                    }
                }
            }
        }
    }

    public void setMaxSpread(float maxSpread) {
        this.maxSpread = maxSpread;
    }

    @Override
    public void advance(float eventDurationInSeconds, int killAdjustment) {

        //Damage bossShield while attached, otherwise the master
        MovingMapObject bossShield = (MovingMapObject) this.master.children.get(0);

        if (bossShield.disabled && bossShield.state == 0) {

            bossShield.hit(eventDurationInSeconds, killAdjustment);

            if (bossShield.state != 0) {

                this.master.hasBehavior = false;
            }
        }
        else {

            this.master.hit(eventDurationInSeconds, killAdjustment);
        }
    }

    @Override
    public void updateSlaves(float cpCameraZ, GameCamera cpScene) {

        // Only attached children are handled. Each one gets a detach check by mode, then a
        // position rule by function, then a translate by the master's step for itself and its own
        // children.
        for (int i=0; i<this.master.children.size(); i++) {

            MovingMapObject bossShield = (MovingMapObject) this.master.children.get(i);

            if (bossShield.disabled) {

                // Detach point: eye Z minus a random part of half the child size. Eye Z 100,
                // randomFactor 0.5 and deltaY 40 give 90.
                float targetCameraZ = cpScene.eyePosition[2] - bossShield.randomFactor * bossShield.deltaY * 0.5f;

                //Detach slaves depending on their mode
                switch (bossShield.mode) {

                    case 3:

                        // Detaches below 70% of maxProgress, for example under 70 when maxProgress is 100.
                        if (bossShield.progress < bossShield.maxProgress * 0.7f) {

                            this.disableChild(bossShield);
                        }
                        break;

                    case 4:

                        if (bossShield.posZ > targetCameraZ || bossShield.progress < bossShield.maxProgress * 0.7f) {

                            this.disableChild(bossShield);
                        }
                        break;

                    case 2:

                            if (bossShield.posZ > targetCameraZ) {

                                this.disableChild(bossShield);
                                // continue skips the function rules and the translate for this
                                // child on the tick it detaches, so it stops following the master
                                // at once.
                                continue;
                            }
                        break;

                    case 8:

                            if (bossShield.isVisibleTo(cpScene)) {

                                this.disableChild(bossShield);
                            }
                        break;
                }
                
                switch (bossShield.function) {
                
                    case 2:

                        // cpSpeed refers to the child's own prevPos array, so writing through it
                        // copies the master's prevPos into the destroyed child.
                        if (bossShield.state != 0) {

                            //same momentum as master once destroyed
                            float[] cpSpeed = bossShield.prevPos;

                            cpSpeed[0] = this.master.prevPos[0];
                            cpSpeed[1] = this.master.prevPos[1];
                            cpSpeed[2] = this.master.prevPos[2];
                        }
                        break;

                    case 1:

                        //Kill code depends on how far the master moved
                        if (Math.abs(this.master.stepX) + Math.abs(this.master.stepZ) > maxSpread) {

                            // Movement this step is |stepX| + |stepZ| compared against maxSpread
                            // (1.5 by default). For example, 1 + 1 = 2 exceeds 1.5 and gives
                            // state 0; less movement gives 201.
                            bossShield.state = 0;
                        }

                        else {

                            bossShield.state = 201;
                        }
                        // falls through

                    case 0:
                    case 3:
                    case 4:

                        // Functions 0, 1, 3 and 4 snap the child to the master's position, raised
                        // by the child's localOffset[1] in Y, before the step translate below is
                        // applied.
                        float[] cpPos = bossShield.pos;

                        cpPos[0] = this.master.pos[0];
                        cpPos[1] = this.master.pos[1] + bossShield.localOffset[1];
                        cpPos[2] = this.master.pos[2];
                        break;
                }

                //move slave and its children along with master
                bossShield.translate(this.master.stepX, this.master.stepY, this.master.stepZ);

                if (bossShield.children != null) {

                    for (int j=0; j<bossShield.children.size(); j++) {

                        MovingMapObject subChild = (MovingMapObject) bossShield.children.get(j);
                        subChild.translate(this.master.stepX, this.master.stepY, this.master.stepZ);
                    }
                }
            }
        }
    }

    @Override
    public void releaseSlave(MovingMapObject childObject) {

        super.releaseSlave(childObject);

        switch (childObject.mode) {

            case 2:
            case 4:
                // updateSlaves uses randomFactor for modes 2 and 4, so it is drawn here from [0,
                // 1) when the child is released.
                childObject.randomFactor = (float) Math.random();
                break;
           }

        int subFunction = childObject.function;
        // count tracks released children of sub-functions 2 and 11, and the subclass
        // onSlaveDestroyed methods lower it as those children die.
        if (subFunction == 2 || subFunction == 11) {

            this.count++;
        }
    }

    /**
     * A child is detached by clearing disabled, which every method here treats as the attached
     * flag.
     */
    void disableChild(MovingMapObject childObject) {

        childObject.disabled = false;
    }

    void refreshChildren() {

        // This runs after each hit on the master. A dead master is deactivated; otherwise, while
        // active, every child's delay is reset to 10.
        if (this.master.state != 0) {

            this.deactivate();
        }
        else if (this.active) {

            for (int i=0; i<this.master.children.size(); i++) {
                MovingMapObject subObject = (MovingMapObject) this.master.children.get(i);

                subObject.delay = 10;
            }
        }
    }
}
