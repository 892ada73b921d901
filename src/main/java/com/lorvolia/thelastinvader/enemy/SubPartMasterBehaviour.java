/*
 * Changes onSlaveAdded so a child with a destroyable sub-function (0, 2, 4 or 10) is collided
 * first. Then a held child is collided if it matches, or, when none is held, a sub-function 11
 * child is collided. Each collision that leaves a child with a nonzero state goes to
 * onSlaveDestroyed.
 */
package com.lorvolia.thelastinvader.enemy;

/**
 * Master behaviour that checks destroyable sub-functions before the held sub-object
 */

public class SubPartMasterBehaviour extends MasterBehaviour2 {

    public SubPartMasterBehaviour(CpEnemy controlledObject) {

        super(controlledObject);
    }

    @Override
    public void onSlaveAdded(MovingMapObject childObject) {

        int subFunction = childObject.function;

        if (subFunction == 0 || subFunction == 2 || subFunction == 4 || subFunction == 10) {

            childObject.onCollide();

            if (childObject.state != 0) {
                this.onSlaveDestroyed(childObject);
            }
        }

        if (this.heldSubObject != null) {

            if (childObject == this.heldSubObject) {

                childObject.onCollide();

                if (childObject.state != 0) {

                    this.onSlaveDestroyed(childObject);
                    this.heldSubObject = null;
                }
            }
        }
        else if (childObject.function == 11) {

            childObject.onCollide();

            if (childObject.state != 0) {

                this.onSlaveDestroyed(childObject);
            }
        }
    }
}
