package com.lorvolia.thelastinvader.enemy;

import com.lorvolia.thelastinvader.GameCamera;

public class OrbitEnemy extends CpEnemy {
	
	float circleAngle=0;
	float radius=0;
	float angularSpeed=0.07f;
	float centerX;
	float centerY;
	
	public OrbitEnemy(int typeId,String name) {
		super(typeId,name);
		setHp(10);
		speed=0.2f;
	}

	@Override
	void onTick(GameCamera cam,float dt) {
		// dt is a divisor below; a zero step would give infinite velocity.
		if(dt==0) return;
		
		double x=radius*Math.cos(circleAngle);
		double z=radius*Math.sin(circleAngle);
		if(typeId==252) 
		{
			pos[1]=(float) Math.toDegrees(Math.atan2(-x, z));	
		}
		
		double cX = centerX;
		double cY = centerY;
		
		// Velocity is the gap to the next orbit point divided by dt, so one step of velocity*dt
		// lands exactly on it. centerY holds a Z coordinate.
		velocity[0]=(float) (cX+x-posX);
		velocity[0]/=dt;
		velocity[2]=(float) (cY+z-posZ);
		velocity[2]/=dt;		
		
		// The centre drifts towards -Z at speed per time unit, so the path loops while it
		// advances.
		centerY-=speed*dt;
				
		circleAngle+=angularSpeed*dt;
	}
	
	@Override
	public boolean isVisibleTo(GameCamera cam)
	{
		boolean retVal=false;
		
		if(!alerted) retVal = super.isVisibleTo(cam);
		else{

			scratch[0]=posX-cam.eyePosition[0];
			scratch[1]=posY-cam.eyePosition[1];
			// Uses the orbit's lowest Z (centre minus radius), so the whole circle must fall below
			// the view before state is set to 201.
			scratch[2]=centerY-radius-cam.eyePosition[2];
            
            //use the precomputed directions and tan(half fov)
            float formd = cam.tanHalfFov*dot(scratch, cam.forwardVector);

            float dot = dot(scratch,cam.cameraUp);
            if(dot<-formd){
            	state = 201;
            }else{
            	retVal = true;
            }        
		}
		
		return retVal;
	}
	
	@Override
	public void onPositionChanged(float[]old,float[]newPos) 
	{
		super.onPositionChanged(old, newPos);
		centerX=posX;
		centerY=posZ;
		radius=orbitOffset[0];				
		
		// A nonzero prevPos[1] overrides angularSpeed once and is then cleared.
		if(prevPos[1]!=0) {
			angularSpeed=prevPos[1];
			prevPos[1]=0;
		}
		
	}

}
