package com.lorvolia.thelastinvader.enemy;

import com.lorvolia.thelastinvader.GameCamera;
import com.lorvolia.thelastinvader.GameManager;

public class AlongZBehaviour extends CpEnemy {
    
    float upperLimit;
    float lowerLimit;
    float margin = 50; //distance from edges in which enemy will stop approaching ship

    MoveType movement = MoveType.ALONGZ;

    public AlongZBehaviour(int enemyType, String assetFileName) {

        super(enemyType, assetFileName);

        limit = 2;
    }

    @Override
    void onTick(GameCamera gameCamera, float eventDurationInSeconds) {

        switch (movement) {

            //Approach player ship along Z, within the container limits
            case ALONGZ:
                // Speed that would close the Z gap in one event, capped at limit. For example,
                // a gap of 10 over 5 seconds gives 2.
                float factor = Math.abs(this.posZ - GameManager.ship.posZ) / eventDurationInSeconds;
                float vz = Math.min(factor, limit);

                // Moving toward smaller Z stops at lowerLimit and toward larger Z stops at
                // upperLimit, so the enemy holds position margin units inside the container.
                if (GameManager.ship.posZ < this.posZ) {

                    vz = -vz;

                    if (this.posZ <= lowerLimit) {
                        velocity[2] = 0;
                        break;
                    }
                }

                else {

                    if (this.posZ >= upperLimit) {
                        velocity[2] = 0;
                        break;
                    }
                }

                velocity[2] = vz;
                break;
        }

        tryFire(eventDurationInSeconds);
    }

    @Override
    public void onPositionChanged(float[] oldPos, float[] newPos) {

        super.onPositionChanged(oldPos, newPos);

        switch (movement) {

            case ALONGZ:
                // Limits are rebuilt on every position change from the current container bounds,
                // inset by margin at each end.
                lowerLimit = parentObj.getMinZ() + margin;
                upperLimit = parentObj.getMaxZ() - margin;
                break;
        }
    }
}
