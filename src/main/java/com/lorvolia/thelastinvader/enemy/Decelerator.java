/*
 * A unit whose onTick does nothing while moving is true. Once released, it bleeds off velocity, z
 * first and then x, each clamped at zero rather than reversing. applyDirection, enable and
 * handleDeathMode release it, and handleDeathMode first takes the parent's velocity. isVisibleTo
 * records onScreen, which gates falling and queuing.
 */
package com.lorvolia.thelastinvader.enemy;

import com.lorvolia.thelastinvader.GameCamera;
import com.lorvolia.thelastinvader.renderer.ObjectRenderer;

public class Decelerator extends AnimatedSprite {

    public boolean moving=true;
    boolean pinned=false;
    boolean onScreen=false;
    public long spawnTime=-1;
    /**
     * Set once a child is attached, so GroupMover carries this unit's children along with it.
     */
    boolean groupedChildren=false;

    public Decelerator(int enemy, String string) {
        super(enemy, string);
        acceleration =0.006f;
        }

    // slows down along z first, then along x
    void decelerate(float deltaTime){
        // Example: acceleration 0.006 and deltaTime 1 take velocity[2] from 0.01 to 0.004, then to
        // 0 instead of -0.002; x is touched only once z is exactly 0.
        if(velocity[2]>0) {
            velocity[2]-= acceleration *deltaTime;
            if(velocity[2]<0) velocity[2]=0;
            }
        else if(velocity[2]<0) {
            velocity[2]+= acceleration *deltaTime;
            if(velocity[2]>0) velocity[2]=0;
            }
        else if(velocity[0]>0) {
            velocity[0]-= acceleration *deltaTime;
            if(velocity[0]<0) velocity[0]=0;
            }
        else if(velocity[0]<0) {
            velocity[0]+= acceleration *deltaTime;
            if(velocity[0]>0) velocity[0]=0;
            }
        }

    @Override
    public void startFall(){
        if(onScreen)
            super.startFall();
        }

    @Override
    void applyDirection(){
        moving=false;
        }

    @Override
    public void onTick(GameCamera camera,float deltaTime){
        if(moving)
            return;
        decelerate(deltaTime);
        }

    @Override
    public boolean isVisibleTo(GameCamera camera){
        onScreen=super.isVisibleTo(camera);
        // pinned keeps it reported visible, but onScreen holds the real result used by startFall
        // and enqueue.
        return onScreen||pinned;
        }

    @Override
    public void onPositionChanged(float[] oldPos,float[] newPos){
        super.onPositionChanged(oldPos,newPos);
        // Placement clears horizontal velocity, so a unit has no x or z speed until it is released
        // with one.
        velocity[0]=0;
        velocity[2]=0;

        }

    @Override
    public void handleDeathMode(int val){
        // Only a unit still moving is released; it inherits the parent's x and z velocity, and
        // enable() makes onTick start slowing it.
        if(!moving)
            return;

        velocity[0]=parent.velocity[0];
        velocity[2]=parent.velocity[2];

        enable();

        }

    @Override
    public void attachChild(MovingMapObject child){
        super.attachChild(child);
        groupedChildren=true;
        }

    @Override
    void updateFade(float deltaTime){
        super.updateFade(deltaTime);
        decelerate(deltaTime);
        }
        @Override
    public void enqueue(){
       // Never queued when outside the x bounds widened by slack.
       if(posX<oldPos[0]-slack||posX>newPos[0]+slack) return;
       if(onScreen) super.enqueue();
    }
    @Override
    public void enable(){
        // Clearing moving lets onTick decelerate; the first renderer's amount is set to 0.
        moving=false;
        ((ObjectRenderer) renderers.get(0)).setAmount(0);
    }
}
