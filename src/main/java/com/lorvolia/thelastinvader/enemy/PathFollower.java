/*
 * An enemy that flies at moveSpeed along a list of waypoints in the x-z plane, firing as it goes.
 * Within 20 units of a waypoint that has another after it, the heading blends toward the next
 * waypoint by a growing factor. The index advances within 5 units or once the blend passes 1.
 */
package com.lorvolia.thelastinvader.enemy;

import com.lorvolia.thelastinvader.GameCamera;
import com.lorvolia.thelastinvader.Point2;

import java.util.ArrayList;


public class PathFollower extends CpEnemy {

    ArrayList waypoints;
    int waypointIndex;

    float turnRate=0.15f,blend=0;
    boolean turning=false;

    public PathFollower(int enemy,String string) {
        super(enemy,string);
        moveSpeed=3f;
    }

    @Override
    void onTick(GameCamera camera,float deltaTime){
        if(deltaTime==0) return;

        Point2 target=(Point2) waypoints.get(waypointIndex);
        float dx=target.x-posX;
        float dz=target.z-posZ;
        float distance=(float) Math.sqrt(dx*dx+dz*dz);
        float nx=dx/distance;
        float nz=dz/distance;


        // near a waypoint, blend the heading towards the next one
        if(blend>0||distance<20) {
            if(waypointIndex+1<waypoints.size()) {
                turning=true;
                if(distance<5||blend>1) {
                    waypointIndex++;
                    blend=0;
                    turning=false;
                    return;
                    }
                target=(Point2) waypoints.get(waypointIndex+1);
                dx=target.x-posX;
                dz=target.z-posZ;
                float nextDistance=(float) Math.sqrt(dx*dx+dz*dz);
                float nextNx=dx/nextDistance;
                float nextNz=dz/nextDistance;

                // blend grows by turnRate each tick: at 0.15 it passes 1 on the seventh tick, at
                // 1.05.
                blend+=turnRate;

                // The blended vector is not rescaled, so speed can be under moveSpeed mid-turn.
                nx=nx+(nextNx-nx)*blend;
                nz=nz+(nextNz-nz)*blend;
                }
            }
        tryFire(deltaTime);
        velocity[0]=moveSpeed*nx;
        velocity[2]=moveSpeed*nz;
        }

    @Override
    public void setMoveSpeed(float rate){
        super.setMoveSpeed(rate);
        turnRate=rate*0.05f;
    }
}
