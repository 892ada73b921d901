/*
 * Enemy that wobbles forward while its cloak timer runs, until the camera is within swoopHeight of
 * it. It then slows, fires and wobbles for a delay, and finally dives toward the ship at a clamped
 * angle, speeding up to moveSpeed. It can act and collide only while uncloaked. onPositionChanged
 * sets swoopHeight and pulls in the x limits that wobble uses.
 */
package com.lorvolia.thelastinvader.enemy;

import com.lorvolia.thelastinvader.GameCamera;
import com.lorvolia.thelastinvader.GameManager;
import com.lorvolia.thelastinvader.SoundId;

public class SwoopEnemy2 extends CpEnemy {

	private float swoopHeight;
		
	private int phase=0;
	private float phaseTimer=0;
	
	private float wobbleAngle=0;
	private float swoopAngle=0;
	/**
	 * Base wait, halved, before the swoop starts.
	 */
	float dropTime=0;
	
	public SwoopEnemy2(int typeId,String label) {
		super(typeId, label);
	
		this.setHp(10);
		
		this.setMoveSpeed(6f);
		this.setAcceleration(0.2f);
		this.setCollisionMode(CullMode.ALWAYS_IN);
	}
	
	void wobble(float elapsed){
		// The angle advances 0.05 per call whatever elapsed is. Past the left limit oldPos[0] or
		// the right limit newPos[0], x velocity is forced back inward at 0.2.
		wobbleAngle+=0.05;
		velocity[1]=(float)(Math.sin(wobbleAngle)*0.3f);
		if(posX < oldPos[0]){
			velocity[0]=0.2f;
		}else if(posX > newPos[0]){
			velocity[0]=-0.2f;
		}
		else{
			velocity[0]=(float)(Math.cos(wobbleAngle)*0.3f);
		}
	}
	
	@Override
	public boolean canAct(){
		if(isUncloaked())return super.canAct();
		else return false;
	}
	
	@Override
	void onTick(GameCamera cam, float elapsed) {

		switch(phase){
		default:
			break;
		case 0:
			wobble(elapsed);
			velocity[2]=1;
			if(cam.eyePosition[2] < posZ+swoopHeight){
				phase=1;
				// The delay shrinks with sideways distance from the ship: dropTime 100 and 40
				// units apart give 50 - 20 + 100 = 130.
				phaseTimer=1f*dropTime*0.5f-0.5f*Math.abs(posX-GameManager.ship.posX)+100;
			}
			this.updateCloakTimer(elapsed);
			break;
		case 1:
			velocity[2]-=0.1;
			if(velocity[2]<-1) velocity[2]=-1;
			phaseTimer-=elapsed;
			tryFire(elapsed);
			if(phaseTimer<0){
				phase=2; 
				GameManager.soundEngine.playSound(SoundId.SWOOP);
				MapObject player = (MapObject)GameManager.ship;
				float dx=player.posX-posX;
				float dz=player.posZ-posZ;
				// Flooring dz at deltaY/4 and clamping the angle to 60..150 degrees limit how
				// sideways the dive can go. With dx 0 the angle is 90, so x velocity is 0 and z
				// velocity is speed minus 1.
				if(dz<deltaY/4f){
					dz=deltaY/4f;
				}
				swoopAngle=(float)Math.toDegrees(Math.atan2(  dz , dx  ));
				if(swoopAngle>150){
					swoopAngle=150;
				}else if(swoopAngle<60){
					swoopAngle=60;
				}
				this.updateCloak(elapsed, false, true);
			}else{
				this.updateCloakTimer(elapsed);
				this.wobble(elapsed);
			}
			break;
		case 2:
			this.updateCloak(elapsed, false, true);
			speed+=acceleration;
			// Swoop speed ramps up by acceleration per tick until it reaches moveSpeed.
			if(speed>moveSpeed) speed=moveSpeed;
			velocity[0]=(float) (speed*Math.cos(Math.toRadians(swoopAngle)));
			velocity[2]=(float) (speed*Math.sin(Math.toRadians(swoopAngle)))-1;
			break;
		}
		pos[2]=velocity[2]*5;
		pos[0]=velocity[0]*5;
	}

	@Override
	public void onPositionChanged(float[] newPos, float[] oldPos){
		
		super.onPositionChanged(newPos, oldPos);
		// sx is 0 at x=49 and 1 at x=0 or 98. With deltaY 80, swoopHeight is activationRange-10 at
		// the centre and activationRange at the edges.
		float sx=Math.abs(posX-49)/49f;
		float m=deltaY/8;
		swoopHeight=activationRange-(m-m*sx);
		float w=this.getWidth();
		// Each limit moves inward by the width before wobble compares posX against it.
		this.oldPos[0]+=w;
		this.newPos[0]-=w;
	}

	@Override
	public boolean isCollidable(){
		if(isUncloaked()) return super.isCollidable();
		else return false;
	}
	

}
