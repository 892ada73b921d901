/*
 * Fires rings of bullets. setRingCount and setArcAngle each recompute angleStep = arcAngle /
 * ringCount, and onTick uses it to space one acquireFromPool shot per ring slot, starting from
 * arcStart plus a random 0–45 degree offset. Orbit movement then runs if the enemy is not disabled
 * and bounces is set.
 */
package com.lorvolia.thelastinvader.enemy;

import com.lorvolia.thelastinvader.GameCamera;

public class ArcShooter extends CpEnemy {

	float ringCount;
	float angleStep;	//angle between each bullet fired
	
	private final int defaultRingSize=8;
	
	float arcAngle=360;
	float arcStart=0;
	
	public ArcShooter(int typeId, String obName) {
		super(typeId, obName);
		setRingCount(defaultRingSize);
	}
	
	private void updateAngleStep(){
		// The default 8 slots over 360 degrees are 45 degrees apart, so the random start offset
		// can turn the whole ring by up to one slot.
		angleStep=arcAngle/ringCount;
	}
	
	public void setArcAngle(float arcDegrees){
		arcAngle=arcDegrees;
		updateAngleStep();
	}
	
	public void setArcStart(float startRotation){
		arcStart=startRotation;
	}
	
	public void onTick(GameCamera cam,float dTime){
		shotTimer-=dTime;
		if(shotTimer<0 && isInSight()){
			if(Math.random()<fireChance){
				int i=0;
				float angle=arcStart+(float)(Math.random()*45.0);
				while(i<ringCount){
					// A null shot ends this volley early.
					if(acquireFromPool(angle+(i*angleStep),0,fireMode,150f)==null)
						break;
					i++;
				}
				// shotTimer is reset only when the fireChance roll succeeds. A failed roll leaves
				// it negative, so the roll is tried again on the next tick.
				shotTimer=fireInterval;
			}
		}
		if(!disabled && bounces)
			applyOrbit(dTime);
	}
	
	public void setRingCount(int count){
		ringCount=count;
		updateAngleStep();
	}
	
}
