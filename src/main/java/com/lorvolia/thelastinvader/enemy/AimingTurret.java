/*
 * A turret enemy that waits out a cooldown, turns toward the player's ship the shorter way round,
 * eases its turn over three ticks near the target, fires one shot and repeats. onTick steps
 * aimPhase through 0, 1 and 2, carrying cooldown, aimStep and turnSpeed between ticks. During
 * phase 1, prevPos[1] holds the signed turn speed, and it is zeroed in the other phases.
 */
package com.lorvolia.thelastinvader.enemy;

import com.lorvolia.thelastinvader.GameCamera;
import com.lorvolia.thelastinvader.GameManager;

public class AimingTurret extends CpEnemy {


    private float cooldown=0,rearmTime=30, aimAngle=0,turnSpeed=0;
    private int turnDir=0,aimStep=0;
    private int aimPhase=0;
    float halfWidth=0;
    boolean aimEnabled=true;

    public AimingTurret(int enemy, String string) {
        super(enemy, string);

        setHp(50);
        fireChance=0.7f;
        fireInterval=120;
        collisionMode=CullMode.CHECKY;
        canTarget=true;
        setMoveSpeed(7f);
        setMoveMode(MovementPattern.UP_RANDOM);

        timeStep=(float) (this.timeStep*0.5);
    }

    @Override
    void onTick(GameCamera camera,float deltaTime){
        if(!isInRange())
          return;

        // Stops only when aiming is off and the turret is also disabled.
        if(!(aimEnabled || !disabled))
            return;

        // 0: wait, then pick the turn direction towards the ship, 1: turn, 2: fire
        switch(aimPhase){
            case 0:
            prevPos[1]=0;
            cooldown-=deltaTime;
            if(cooldown<0) {
                aimPhase=1;
                float dx=GameManager.ship.posX-posX;
                float dz=GameManager.ship.posZ-posZ;

                aimAngle=(float) Math.toDegrees(Math.atan2(dz,dx));
                aimAngle=aimAngle%360;
                if(aimAngle<0) aimAngle+=360;

                float angle=pos[1]<0?pos[1]+360:pos[1];

                // Shorter way round: aimAngle 350 with heading 10 gives delta 340, so turnDir is
                // -1 and the turn passes through 0; aimAngle 90 would give +1.
                float delta=Math.abs(aimAngle-angle);
                if(aimAngle>angle){
                    if(delta>180)
                        turnDir=-1;
                    else turnDir=1;
                    }
                else {
                    if(delta>180)
                        turnDir=1;
                    else turnDir=-1;
                    }
                }
            break;
            case 1:
                float angle=pos[1];
                prevPos[1]=turnDir*turnSpeed;
                aimStep--;
                if(aimStep<0){
                    angle=angle<0?angle+360:angle;
                    float delta=Math.abs(aimAngle-angle);
                    turnSpeed=Math.min(delta,moveSpeed);
                    // Turn speed is the smaller of the remaining gap and moveSpeed, and a gap
                    // under moveSpeed+1 starts three easing ticks; for a gap of 6, prevPos[1]
                    // takes 6, 4.5 and 3.375, because it is set from the previous tick's speed,
                    // and then phase 2 zeroes it.
                    if(delta<moveSpeed+1){
                        aimStep=3;
                        }
                    }
                else {
                    turnSpeed=turnSpeed*0.75f;
                    if(aimStep==0){
                        aimPhase=2;
                        cooldown=rearmTime;
                        prevPos[1]=0;
                        }
                    }
                break;
            case 2:
                acquireFromPool(pos[1],velocity[2],fireMode);
                cooldown=fireInterval;
                aimPhase=0;
            break;
        }
    }

    @Override
    public void setPrevPos(float[] oldPos){
        super.setPrevPos(oldPos);
        // A positive prevPos[1] from placement replaces moveSpeed, which caps the turn speed.
        if(oldPos[1]>0)
            setMoveSpeed(oldPos[1]);
        }

    @Override
    public void onPositionChanged(float[] oldPos,float[] newPos){
        super.onPositionChanged(oldPos,newPos);
        halfWidth=(this.newPos[0]-this.oldPos[0])*0.5f;
        }

    public void setAimEnabled(boolean value){
        aimEnabled=value;
        }
}
