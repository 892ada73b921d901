/*
 * An enemy that waits until the camera reaches it, accelerates along z to its base speed, and
 * climbs to a height of 150 minus offset. It then cruises or, if moving toward negative z, banks
 * round to head the other way. onTick runs this as a state machine on state, calling
 * adjustVertical to ease the z speed and set the pitch. onPositionChanged records triggerMargin
 * and lastX, which the wait and the turn read.
 */
package com.lorvolia.thelastinvader.enemy;

import com.lorvolia.thelastinvader.GameCamera;
import com.lorvolia.thelastinvader.renderer.ObjectRenderer;
import com.lorvolia.thelastinvader.renderer.TransformMode;

public class DiveSwooper extends CpEnemy {

    int state=0;
    float lastX=0;
    private float triggerMargin;

    public DiveSwooper(int enemy,String string) {
        super(enemy,string);

        prevPos[0]=0;
    }

    /**
     * Eases velocity[2] toward baseVelocity[2] by 0.3 per unit of time and clamps it so it never
     * overshoots.
     */
    private void adjustVertical(float deltaTime){
        if(baseVelocity[2]>0) {
            if(velocity[2]<baseVelocity[2]) {
                velocity[2]+=deltaTime*(0.3f);
            }
            if(velocity[2]>baseVelocity[2])
                velocity[2]=baseVelocity[2];
        }
        else{
            if(velocity[2]>baseVelocity[2])
                velocity[2]-=deltaTime*(0.3f);
            if(velocity[2]<baseVelocity[2])
                velocity[2]=baseVelocity[2];
        }
        if(velocity[1]>0) {
            // While climbing, pos[0] is the pitch in degrees: velocity[1] 2 with velocity[2] 2
            // gives 45.
            pos[0]=(float) Math.toDegrees(Math.atan2(velocity[1],Math.abs(velocity[2])));
        }
    }

    @Override
    public void addRenderer(ObjectRenderer renderer){
        super.addRenderer(renderer);
        renderer.setRotationMode(TransformMode.ZFIRST);
    }

    @Override
    void onTick(GameCamera camera,float deltaTime){
        if(disabled) return;

        // 0: wait for the camera, 2: accelerate, 3: climb, 1: level off, 4: cruise, 5: turn around
        switch(state) {
            case 0:
                velocity[2]=0;
                // triggerMargin is half the z shift at placement when baseVelocity[2] is positive,
                // else 0.
                if(camera.eyePosition[2]-triggerMargin<posZ)
                    state=2;
                break;
            case 1:
                adjustVertical(deltaTime); 
                // The climb slows as the ceiling nears: offset 0 and posY 130 give 1, while posY
                // 149 gives 0.05, which is raised to the 0.1 floor.
                velocity[1]=Math.max((150-offset-posY)/20,0.1f);
                if(posY+offset>=150){
                  posY=(150-offset);
                   velocity[1]=0;
                   if(velocity[2]<0)
                       state=5;
                   else state=4;
                   break;
                    }
                else velocity[1]=Math.min((150-posY), velocity[1]);
                break;
            case 2:
                adjustVertical(deltaTime);
               
                // Exact equality is reached because adjustVertical clamps to baseVelocity[2].
                if(velocity[2]==baseVelocity[2]) {
                    state=3;
                }
                break;
            case 3:
                    adjustVertical(deltaTime);
                    if(velocity[1]<2)
                        velocity[1]+=deltaTime*(0.2f);
                    // Vertical speed grows by 0.2 per unit of time until it reaches 2, and the
                    // climb hands over to state 1 at 120 minus offset, 30 below the ceiling.
                    if(posY>=(120f)-offset){
                       state=1;
                        }
                    break;

            case 4:
                    adjustVertical(deltaTime);
                    break;
            case 5:
                    // A positive placement x turns by lowering pos[1] to 0, otherwise by raising
                    // it to 360; the bank pos[2] peaks at 60 when pos[1] is 90, or at -60 when it
                    // is 270.
                    if(lastX>0) {
                        pos[1] -= deltaTime * 2;
                        if(pos[1]<=0) {
                            pos[1]=0;
                            state=6;
                            }
                        pos[2] = (90 - Math.abs(pos[1] - 90)) / 1.5f;
                        }
                    else {
                        pos[1]+=deltaTime*2;
                        if(pos[1]>=360) {
                            pos[1]=0;
                            pos[2]=0;
                            state=6;
                            }
                        else pos[2]= -(90-Math.abs(pos[1]-270)) / 1.5f;
                        }

                // At pos[1]=90 the whole speed is along x; at pos[1]=0 the z speed is
                // -baseVelocity[2]. State 6 has no case, so the last velocity stays.
                velocity[0]=(float) (baseVelocity[2] * Math.cos(Math.toRadians(pos[1]-90f)));
                // At pos[1] 180 this gives velocity[0] 0 and velocity[2] equal to baseVelocity[2].
                velocity[2]=(float) (baseVelocity[2] * Math.sin(Math.toRadians(pos[1]-90f)));
                            break;
            }

        }

    @Override
    public void onPositionChanged(float[] oldPos,float[] newPos){
        super.onPositionChanged(oldPos,newPos);

        if(baseVelocity[2]>0)
        triggerMargin=(float) (0.5*(newPos[1]-oldPos[1]));
        else
        triggerMargin=0;
        lastX=posX;
        }
}
