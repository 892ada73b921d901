/*
 * An attached enemy that shoots along its heading each time elapsed time passes fireInterval, then
 * recoils. It moves back along the reverse heading, forward again, and then snaps to the spawn
 * position recorded at placement.
 */
package com.lorvolia.thelastinvader.enemy;

import com.lorvolia.thelastinvader.GameCamera;

public class TimedShooter extends AttachedEnemy {

    float[] spawnPos;
    float elapsed=0;
    int shootTimer=-1;

    public TimedShooter(int enemy, String string) {
        super(enemy, string);
        setHp(80);
        canTarget=true;
        }

    @Override
    void onTick(GameCamera camera,float time){
        elapsed+=time;
        // If the pool returns no shot, elapsed is not reset and the shot is retried on the next
        // tick.
        if(elapsed>fireInterval){
            EnemyBullet shot = acquireFromPool(pos[1],0,fireMode);
            if(shot!=null) {
                elapsed=0;
                shootTimer=20;
                }
            }
        // recoil backwards, then forwards, then snap back to the spawn position
        if(shootTimer>=0)
         if(shootTimer==0){
            moveTo(spawnPos[0],spawnPos[1],spawnPos[2]);
            shootTimer=-1;
            velocity[2]=0;
            velocity[0] = 0;
            }
         else if(shootTimer>10){
            velocity[2]=0.4f * (float) Math.sin(Math.toRadians((pos[1]+180)%360));
            velocity[0] = 0.4f*(float) Math.cos(Math.toRadians((pos[1]+180)%360));
             }
         else if(shootTimer>0){
             velocity[2]=0.4f * (float) Math.sin(Math.toRadians(pos[1]));
             velocity[0] = 0.4f*(float) Math.cos(Math.toRadians(pos[1]));
            }

        shootTimer--;
        }

    @Override
    public void onPositionChanged(float[] oldPos,float[] newPos){
        super.onPositionChanged(oldPos,newPos);
        spawnPos=new float[3];
        spawnPos[0]=posX;spawnPos[1]=posY;spawnPos[2]=posZ;
        }
}
