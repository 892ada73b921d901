package com.lorvolia.thelastinvader.enemy;

import com.lorvolia.thelastinvader.GameManager;

public class MasterBehaviour2 extends  MultiPartBehaviour {
    
    /**
     * Behaviour for an enemy that may have sub-objects.
     * 
     * A single sub-object of type 276 can be held by the master; while it is held,
     * only that sub-object is checked in onSlaveAdded.
     */

    protected MovingMapObject heldSubObject;

    public MasterBehaviour2(CpEnemy controlledObject) {
        
        super(controlledObject);
    }

    @Override
    public void update() {

        // Runs only while the master reports isCollidable and nothing is held. A ship collision
        // takes priority, and bullets are checked only when the ship dealt no damage.
        if (this.master.isCollidable()) {

            if (this.heldSubObject == null) {
                
                int hitPoints = GameManager.ship.onCollide(this.master);

                if (hitPoints > 0) {
                    
                    this.master.hit(hitPoints, 1);
                    this.refreshChildren();
                } 
                    
                else if (this.master.canAct()) {
                    
                    // The master's delay drops by one on each update in which it can act.
                    this.master.delay -= 1;
                
                    for (int i=0; i<GameManager.ship.activeBulletCount; i++) {

                        Bullet bullet = GameManager.ship.activeBullets[i];

                        // Only bullets in state 0 count. A bullet that hits is set to state 1 with
                        // countdown 8 so it cannot hit again.
                        if (bullet.state == 0 && this.master.collides(bullet)) {

                            this.master.collideWith(bullet);
                            this.refreshChildren();
                            
                            //Deactivate if destroyed
                            if (this.master.state != 0) {
                                
                                // Scanning stops once the master is killed, before that bullet is
                                // marked.
                                this.deactivate();
                                break;
                            }
                            else {
                                
                                bullet.state = 1;
                                bullet.countdown = 8;
                            }
                        }
                    }
                }
            }
        }
    }

    @Override
    public void advance(float eventDurationInSeconds, int killAdjustment) {
        
        //Damage master first if it can act
        if (this.master.canAct()) {

            // The master takes damage first. If that kills it, the children get no damage this
            // event.
            this.master.hit(eventDurationInSeconds, killAdjustment);

            this.refreshChildren();

            if (this.master.state != 0) {
                
                this.deactivate();
                return;
            }
        }

        for (int i=0; i<this.master.children.size(); i++) {

            MovingMapObject subObject = (MovingMapObject) this.master.children.get(i);

            //Check for visible slaves that can be destroyed also
            if (subObject.visible && subObject.state == 0) {

                // Only sub-functions 0, 2 and 4 take damage here; 10 is checked in onSlaveAdded
                // but not here.
                int subFunction = subObject.function;
                if (subFunction == 0 || subFunction == 2 || subFunction == 4) {

                    subObject.hit(eventDurationInSeconds, killAdjustment);
                    
                    if (subObject.state != 0) {
                        
                        onSlaveDestroyed(subObject);
                    }
                }
            }
        }
    }

    @Override
    public void onSlaveAdded(MovingMapObject cpSlave) {

        //While a sub-object is held, only that sub-object is checked
        if (this.heldSubObject != null) {

            // A held sub-object shuts out every other child until it is destroyed.
            if (cpSlave == this.heldSubObject) {

                cpSlave.onCollide();

                if (cpSlave.state != 0) {

                    this.onSlaveDestroyed(cpSlave);
                    // Clearing the reference lets the other sub-functions be checked again.
                    this.heldSubObject = null;
                }
            }
        }
        else {

            int subFunction = cpSlave.function;
            if (subFunction == 0 || subFunction == 2 || subFunction == 4 || subFunction == 10) {

                cpSlave.onCollide();

                if (cpSlave.state != 0) {
                    
                    this.onSlaveDestroyed(cpSlave);
                }
            }
        }
    }

    //Store a reference to a sub-object of type 276
    @Override
    public void releaseSlave(MovingMapObject cpSlave) {

        // A later type 276 sub-object replaces any earlier held one.
        if (cpSlave.typeId == 276) {

            this.heldSubObject = cpSlave;
        }

        super.releaseSlave(cpSlave);
    }

    void onSlaveDestroyed(MovingMapObject childObject) {

        int subFunction = childObject.function;

        // Only sub-functions 2 and 11 are counted, matching the increment in
        // MultiPartBehaviour.releaseSlave. The master is killed at exactly zero, and only when
        // isCollidable is false.
        if (subFunction == 2 || subFunction == 11) {

            this.count--;

            //all counted slaves destroyed, kill the master
            if (this.count == 0) {

                if (!this.master.isCollidable()) {

                    this.master.kill(0);
                    this.deactivate();
                }
            }
        }
    }

    @Override
    public void deactivate() {

        // Kills every living sub-function 8 child, then stops all slaves.
        for (int i=0; i<this.master.children.size(); i++) {

            MovingMapObject subObject = (MovingMapObject) this.master.children.get(i);
            if (subObject.state == 0 && subObject.function == 8) {

                ((CpEnemy) subObject).behaviour.kill(3);
            }
        }

        this.master.hasBehavior = false;
    }
}
