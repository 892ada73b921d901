package com.lorvolia.thelastinvader.enemy;

import com.lorvolia.thelastinvader.GameCamera;
import com.lorvolia.thelastinvader.GameManager;

/**
 * Moves along a circle whose heading advances by prevPos[1] each tick; homing is off and flipped
 * is cleared at construction.
 */
public class Orbiter extends EnemyBullet {

    public Orbiter(int enemy, String string) {
        super(enemy, string);

        flipped=false;
        setApplyGravity(false);
        }

    @Override
    public void copyFrom(EnemyBullet other){
        super.copyFrom(other);
        setMoveSpeed(other.getMoveSpeed());
        }

    @Override
    void onTick(GameCamera camera,float deltaTime){
        // type 238 moves much slower while it is far from the ship
        if(typeId==238) {
            float dx=GameManager.ship.posX-posX;
            float dz=GameManager.ship.posZ-posZ;
            // "angle" holds the straight-line x/z distance to the ship, not an angle.
            float angle=(float) Math.sqrt(dx*dx+dz*dz);

            if(angle>250) {
                moveSpeed=baseSpeed/17;
                }
            else {
              moveSpeed=baseSpeed;
                }
        }
        aimAtPlayer(deltaTime,moveSpeed);
        
        // pos[1] is read as a heading in degrees; velocity traces a circle of this radius plus a
        // launch-speed drift along z.
        float speed=(float) Math.toRadians(pos[1]);
        velocity[0]=(float) (radius*Math.cos(speed));
        velocity[2]=(float) (this.speed+radius*Math.sin(speed));

        // prevPos[1] acts as the turn rate in degrees per unit of deltaTime.
        pos[1]+=prevPos[1]*deltaTime;
        }

}
