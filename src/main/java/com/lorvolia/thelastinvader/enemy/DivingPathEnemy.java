/*
 * A PathEnemy variant that steers by a heading angle (pos[1]) rather than straight velocity steps.
 * It starts each new segment a little early and adds the previous segment's offset to the start
 * point, so the path stays anchored to the first start. Type 277 first climbs (state 5) and levels
 * off at height 150 (state 6) before it follows the path.
 */
package com.lorvolia.thelastinvader.enemy;

import com.lorvolia.thelastinvader.GameCamera;
import com.lorvolia.thelastinvader.GameManager;
import com.lorvolia.thelastinvader.renderer.ObjectRenderer;
import com.lorvolia.thelastinvader.renderer.TransformMode;

public class DivingPathEnemy extends PathEnemy{

	float segmentTrim=0;
	
	public DivingPathEnemy(int typeId, String obName) {
		super(typeId, obName);
		stepTime=2.5f;
		tiltFactor=8f; //degrees the shuttle tilts per unit turning angle
		setActivationMode(ActivationMode.CAMERA_PROXIMITY);
	}
	
	public void onLoad(){
		// Restarting at pathIndex 0 in state 0 makes a reloaded enemy wait for activation again
		// and then run the whole path.
		super.onLoad();
		pathIndex=0;
		state=0;
	}
	
	public void addRenderer(ObjectRenderer rend){
		super.addRenderer(rend);
		rend.setRotationMode(TransformMode.XFIRST);
	}
	
	// extra states: 5 rising, 6 levelling out before following the path
	public void onTick(GameCamera cam,float dTime){
		if(disabled) return;
		tryFire(dTime);

		switch(state){
		case 0:
			if(!checkActivation(cam))
				return;
			// Other types record their first segment and start turning at once.
			if(typeId==277)
				state=5;
			else{
				resetSegment();
				state=1;
			}
			break;
		case 1:
			moveAlongPath(dTime);

			// Velocity is rebuilt every tick from the current heading angle, so turnToward inside
			// moveAlongPath is what steers the enemy.
			float rads=(float)Math.toRadians(pos[1]);//xz plane angle
			velocity[0]=(float) (speed*Math.cos(rads));
			velocity[2]=(float) (speed*Math.sin(rads));
			if(applyGravity)
				velocity[2]-=GameManager.ship.speedScale;

			distance+=Math.sqrt(stepX*stepX+stepZ*stepZ);
			// The segment ends before its full length by speed*50/stepTime. With speed 2 and
			// stepTime 2.5, that is 40 units early.
			if(distance>=segmentLength-(speed*50)/stepTime){
				pathIndex+=2;
				if(pathIndex==(segmentCount*2)){
					state=3;
					velocity[0]=0;
					velocity[2]=0;
					// Clearing the last turn amount lets the tilt below ease back to level.
					prevPos[1]=0f;
				}
				else
					resetSegment();
			}
			float distX=prevPos[1]*tiltFactor;
			// pos[0] moves 10% of the way toward prevPos[1]*tiltFactor on each tick. A turn of 2
			// gives a target of 16, so from 0 it becomes 1.6.
			pos[0]=distX+(pos[0]-distX)*.9f;
			break;
		case 4:
			pauseTimer-=dTime;
			if(pauseTimer<0){
				state=resumeState;
				velocity[0]=savedVelocity[0];
				velocity[2]=savedVelocity[2];
			}
			break;
		case 5:
			if(posY>=100-offset){
				state=6;
				break;
			}
			// The enemy climbs with an upward speed that grows by 0.2 per time unit, capped near
			// 15, until posY reaches 100-offset.
			if(velocity[1]<15)
				velocity[1]+=.2f*dTime;
			break;
		case 6:
			if(posY+offset>=150){
				posY=150-offset;
				velocity[1]=0;
				resetSegment();
				state=1;
				break;
			}
			// The climb slows to a tenth of the remaining gap, with a floor of 0.8, and never more
			// than 150-posY. With offset 0 and posY 120 the speed is 3; at posY 145 it is 0.8.
			velocity[1]=Math.max((150-offset-posY)/10,.8f);
			velocity[1]=Math.min(150-posY, velocity[1]);
			break;
		}
	}
	
	public boolean isVisibleTo(GameCamera cam){
		boolean vis=super.isVisibleTo(cam);
		// An enemy that reaches its last segment without ever being on screen still reports the
		// surface ready.
		if(!onScreen && pathIndex>=(segmentCount-1)*2)
			markSurfaceReady(); //-- this would only be called if never visible i.e onscreen.
		return vis;
	}
	
	void resetSegment(){
		// A trim shortens only the segment set up next and is then cleared.
		segmentLength=(float)Math.sqrt((pathPoints[pathIndex]*pathPoints[pathIndex])+(pathPoints[pathIndex+1]*pathPoints[pathIndex+1]));
		if(segmentTrim>0){
			segmentLength-=segmentTrim;
			segmentTrim=0;
		}
		distance=0;
		
		if(pathIndex>0){
			// After the first segment, the start moves by the previous segment's offset instead of
			// the current position. This keeps the early hand-offs from adding up as drift.
			startX+=pathPoints[pathIndex-2];
			startY+=pathPoints[pathIndex-1];
		}
		else{
			startX=posX;
			startY=posZ;
		}
	}
	
	public void setSegmentTrim(float val){
		// The trim is stored as an absolute value, so negative input shortens the segment too.
		segmentTrim=Math.abs(val);
	}
}
