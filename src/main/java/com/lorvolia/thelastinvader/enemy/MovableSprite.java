/*
 * Each frame, adds the rotation rates in prevPos to pos and velocity to the position, then queues
 * the sprite for drawing; state 201 skips both.
 */
package com.lorvolia.thelastinvader.enemy;

import com.lorvolia.thelastinvader.GameCamera;

public class MovableSprite extends MovingMapObject{
	public MovableSprite(int textureId, String objectName) {
		super(textureId, objectName);
	}

	
	@Override
	public void translate(float x, float y, float z){
		this.posX += x;
		this.posY += y;
		this.posZ += z;

	}
	
	@Override
	public void cullAndQueue(float gameNoPause, GameCamera g){
		// Objects in state 201 neither move nor get queued for drawing.
		if(state == 201){
			return;
		}
		
		// When paused, the sprite keeps its place but is still queued below.
		if(!paused){
			pos[0] += prevPos[0]*gameNoPause;
			pos[1] += prevPos[1]*gameNoPause;
			pos[2] += prevPos[2]*gameNoPause;	
			
			
			
			stepX = velocity[0]*gameNoPause;
			stepY = velocity[1]*gameNoPause;
			stepZ = velocity[2]*gameNoPause;
		
			
			translate(stepX, stepY, stepZ);
			
		}
		
		enqueue();
		
	}

	@Override
	public void moveTo(float cx, float cy, float cz) {
		this.posX = cx;
		this.posY = cy;
		this.posZ = cz;
		
		
	}

	
	@Override
	public void draw(){
		renderer.draw(primaryMesh);
	}
}
