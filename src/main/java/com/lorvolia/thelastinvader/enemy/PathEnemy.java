/*
 * Moves an enemy along a path of relative (dx, dz) pairs. resetSegment records the segment's
 * length and start point. onTick turns toward the segment end (state 1), then moves straight while
 * adding up the distance travelled (state 2). At the end of the path the enemy loops to loopIndex,
 * roams after the ship (type 278) or hides. die pauses it and later restores its state and
 * velocity. Disabled children are rotated around the enemy as it turns.
 */
package com.lorvolia.thelastinvader.enemy;

import com.lorvolia.thelastinvader.GameCamera;
import com.lorvolia.thelastinvader.Polygon;

public class PathEnemy extends AnimatedSprite {
	float pathPoints[];
	// 0 waiting, 1 turning onto segment, 2 following segment, 3 passed, 4 paused after hit, 7 free roaming
	int state=0;
	int loopIndex=-1;
	int delayFrames=0;
	int segmentCount=0;
	int pathIndex=0;
	
	float distance=0;
	float segmentLength=0;
	float pauseTimer=0;
	
	int resumeState = -1;
	
	protected float savedVelocity[]= new float[3];
	float startX;
	float startY;
	
	private boolean flag=false;
	private float counter=0;

	boolean onScreen=false;
	/**
	 * Most degrees the heading turns per tick toward the path or the ship.
	 */
	float stepTime=2.5f;
	boolean followsPath=false;
	
	
	public PathEnemy(int typeId, String obName) {
		super(typeId, obName);
		symmetric=true;
		applyGravity=false;
		speed=2f;
		setActivationMode(ActivationMode.ABSOLUTE_PROXIMITY);
		setFollowsPath(true);
	}
	
	private void updateHeading(){
		// Velocity is the segment's unit direction times speed. Segment (30,40) has length 50, so
		// at speed 2 the velocity is (1.2, 1.6).
		velocity[0]=(pathPoints[pathIndex]/segmentLength)*speed;
		velocity[2]=(pathPoints[pathIndex+1]/segmentLength)*speed;

	}
	
	protected void moveAlongPath(float dTime){
		float deltaX=pathPoints[pathIndex];
		float deltaZ=pathPoints[pathIndex+1];
		// The target is the segment end measured from where the segment began. stepTime caps how
		// far the heading turns per tick.
		turnToward(startX+deltaX,startY+deltaZ,dTime, stepTime);
		updateTargets(dTime);
	}
	
	void updateTargets(float dTime){
		if(children==null)
			return;
		// prevPos[1] is the last heading change, the same value state 1 uses to detect the end of
		// the turn.
		float relspeed=prevPos[1]*dTime;
		
		for(int i=0,l=children.size();i<l;i++){
			MovingMapObject ob=(MovingMapObject)children.get(i);
			if(ob.disabled){
				// The children's polygons turn with them so their collision shapes stay where they
				// are drawn.
				for (int ii=0;ii<ob.polygons.size();ii++){
					((Polygon)ob.polygons.get(ii)).rotate(posX, posZ,relspeed);
				}
				rotateAround(ob,relspeed,posX,posZ);
			}
		}
	}
	
	public void die(){
		if(state==7){
			// While roaming, the first hit halves the velocity and reverses it. The flag blocks
			// further hits until onTick clears it.
			if(flag)
				return;
			flag=true;
			velocity[0]*=-.5f;
			velocity[2]*=-.5f;
		}
		else{
			// The enemy steps back out of the hit. Velocity is saved only when not already paused,
			// so a second hit cannot save the zeroed velocity or state 4 as the resume point.
			translate(-stepX,0,-stepZ);
			if(state!=4){
				resumeState=state;
				savedVelocity[0]=velocity[0];
				savedVelocity[2]=velocity[2];
				velocity[0]=velocity[2]=0;
			}
			state = 4;
			pauseTimer=30;	
		}
	}
	public void cullAndQueue(float dTime,GameCamera zPos){
		super.cullAndQueue(dTime,zPos);
		// An enemy still in state 0 when it is culled starts its path here, without the
		// delayFrames and activation checks that onTick applies.
		if(state==0){
			resetSegment();
			if(renderer!=null)
				renderer.setTextureOffsetEnabled(true);
			state=1;
		}
	}
	
	void rotateAround(MapObject ob,float angle, float x,float z){
		float rads=(float) Math.toRadians(angle);
		float cosX=(float) Math.cos(rads);
		float sinX=(float) Math.sin(rads);
		float oldX=ob.posX;
		float oldZ=ob.posZ;
		ob.posX-=x;
		ob.posZ-=z;
		float relX=ob.posX;
		float relZ=ob.posZ;
		// Standard 2D rotation about (x,z). A relative point (1,0) turned 90 degrees becomes
		// (0,1).
		ob.posX=(relX*cosX)-(relZ*sinX)+x;
		ob.posZ=(relX*sinX)+(relZ*cosX)+z;
		// The bounds are shifted by the same amount rather than rotated.
		ob.bounds[0].x+=ob.posX-oldX;
		ob.bounds[0].z+=ob.posZ-oldZ;
		ob.bounds[1].x+=ob.posX-oldX;
		ob.bounds[1].z+=ob.posZ-oldZ;
	}
	
	public void onTick(GameCamera cam,float dTime) {
		if(disabled) return;
		switch(state){
		case 0:
			if(delayFrames==0 && checkActivation(cam)){
				if(renderer!=null)
					renderer.setTextureOffsetEnabled(true);
				resetSegment();
				state=1;
			}
			break;
		case 1:
			tryFire(dTime);
			moveAlongPath(dTime);
			tickAnimation(moveSpeed*.5f,dTime);
			// The turn counts as finished when the last heading change is under 0.1 degrees. The
			// velocity is then set to the exact segment direction.
			if(Math.abs(prevPos[1])<.1){
				prevPos[1]=0f;
				updateHeading();
				state=2;
			}
			break;
		case 2:
			tryFire(dTime);
			distance+=Math.sqrt(stepX*stepX+stepZ*stepZ);
			tickAnimation(moveSpeed,dTime);
			// Velocity is zeroed whenever a segment ends, so the next turn starts from rest.
			if(distance>=segmentLength){
				pathIndex+=2;
				if(pathIndex==(segmentCount*2)){
					if(loopIndex>-1){
						// loopIndex is an index into pathPoints, so it should point at the dx of a
						// pair.
						pathIndex=loopIndex;
						resetSegment();
						state=1;
					}
					else{
						if(typeId==278){
							state=7;
						}
						else
							state=3;
					}
					velocity[0]=0;
					velocity[2]=0;
				}
				else{
					resetSegment();
					state=1;
					velocity[0]=0;
					velocity[2]=0;
				}
			}
			break;
		case 7:
			if(flag){
				// Recovery adds speed*0.5 per tick. At speed 2 the hit lockout lasts 101 ticks.
				counter+=speed*.5f;
				if(counter>100f){
					flag=false;
					counter=0;
				}
			}
			else{
				tryFire(dTime);
				distance+=Math.sqrt(stepX*stepX+stepZ*stepZ);
				tickAnimation(moveSpeed,dTime);
				aimAtPlayer(dTime, stepTime);
				updateTargets(stepTime);
				float rads=(float)Math.toRadians(pos[1]);
				velocity[0]=(float) (speed*Math.cos(rads));
				velocity[2]=(float) (speed*Math.sin(rads));
			}
			break;
		case 4:
			pauseTimer-=dTime;
			if(pauseTimer<0){
				// Once the pause expires, the enemy resumes the saved state and velocity.
				state=resumeState;
				velocity[0]=savedVelocity[0];
				velocity[2]=savedVelocity[2];
			}
			break;
		case 3:
			visible=false;
			break;
		}
	}
	
	public boolean isVisibleTo(GameCamera cam){
		// onScreen holds the real camera result, while the returned value also stays true as long
		// as visible is set. enqueue draws only when onScreen is true.
		onScreen=super.isVisibleTo(cam);
		return onScreen || visible;
	}
	
	@Override
	public void onPositionChanged(float[] pos,float[] oldPos){
		super.onPositionChanged(pos,oldPos);
		// Any move turns the texture offset off. Starting a path turns it back on.
		if(renderer!=null)
			renderer.setTextureOffsetEnabled(false);
	}
	
	void resetSegment(){
		segmentLength=(float)Math.sqrt((pathPoints[pathIndex]*pathPoints[pathIndex])+(pathPoints[pathIndex+1]*pathPoints[pathIndex+1]));
		distance=0;
		startX=posX;
		startY=posZ;
	}

	public void setPath(float path[]){
		pathPoints=path;
		// Two floats per segment. An odd length drops the last value: 7 gives 3 segments.
		segmentCount=(int) (pathPoints.length*.5);
	}
	public void setLoopIndex(int ind){
		loopIndex=ind;
	}
	public void setFollowsPath(boolean follows){
		followsPath=follows;
	}
	
	@Override
	public void enqueue(){
		if(onScreen)
			super.enqueue();
	}
}
