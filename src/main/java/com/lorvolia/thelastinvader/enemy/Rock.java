/*
 * Bullets push the rock around without damaging it. Each hit changes its velocity and spin
 * depending on where the bullet struck. onTick steers it back inside x limits that
 * onPositionChanged narrows by half its width. Below a height of 150 it stops steering and moveTo
 * damps its motion. After onDestroy, overlap measures how far two rocks intersect in the x-z
 * plane.
 */
package com.lorvolia.thelastinvader.enemy;

import com.lorvolia.thelastinvader.GameCamera;
import com.lorvolia.thelastinvader.GameLogic;
import com.lorvolia.thelastinvader.GameManager;
import com.lorvolia.thelastinvader.Polygon;
import com.lorvolia.thelastinvader.SoundId;

import java.util.ArrayList;

public class Rock extends CpEnemy {
	public Rock(int textureId, String objectName) {
		super(textureId, objectName);
		
		interactive = true;
		// x velocity starts between -0.4 and 0.4, and z velocity between -0.01 and 0.01.
		velocity[0] = (float) (Math.random() * 0.4f*2) - 0.4f;
		velocity[1] = 0f;
		velocity[2] = (float) (Math.random() * 0.01f*2) - 0.01f;

		hitEffect = SoundId.HITROCK;
		
		collisionMode = CullMode.CHECKY;

	}
	
	public boolean destroyed = false;
	
	float radius = -1;
	public float overlap(Rock other){
		if(!this.isInRange()){
			return -1;
		}
		
		// radius stays -1 until onDestroy sets it; a positive result means the two circles
		// overlap.
		double radiuses = radius + other.radius;
		double dist = Math.sqrt((posX - other.posX)*(posX-other.posX)+(posZ - other.posZ)*(posZ - other.posZ));
		double overlap = radiuses - dist;
		return (float)overlap;
	}
	
	@Override
	public void hit(float damage, int source){
		GameManager.soundEngine.playSound(SoundId.HITENEMY_INDESTRUCTIBLE);
		invulnTimer = 100;
	}
	
	@Override
	public void collideWith(Bullet b){
		super.collideWith(b);
		
		final float effectMultiplier = 0.04f;
		// Pushes against the bullet's z motion, scaled down by the render scale; only the backward
		// side is capped.
		this.velocity[2] -= effectMultiplier*b.velocity[2]/renderer.scale;

 		float maxVel = 0.8f;
		
		if(this.velocity[2] < -maxVel){
			this.velocity[2] = -maxVel;
		}

		

		if(b.posX > this.posX){
			// The push grows with how far right the bullet struck: 5 units gives -0.2. The spin
			// rate in prevPos[1] steps by 0.1 toward -10.
			this.velocity[0] -= effectMultiplier*(b.posX - this.posX);
			
			this.prevPos[1] -= 0.1;
			if(this.prevPos[1] < -10){
				this.prevPos[1] = -10f;
			}
			
			maxVel = 0.4f;
			if(this.velocity[0] < -maxVel){
				this.velocity[0] = -maxVel;
			}
		}
		else{
			this.velocity[0] += effectMultiplier*(this.posX - b.posX);
			
			
			this.prevPos[1] += 0.1;

			if(this.prevPos[1] > 10f){
				this.prevPos[1] = 10;
			}
			
			
			maxVel = 0.4f;
			if(this.velocity[0] > maxVel){
				this.velocity[0] = maxVel;
			}

		}
	}
	
	@Override
	void onTick(GameCamera g, float gameNoPause){
		
		
		if(this.posY < 150){
			return;
		}
		
		if(this.posX < this.oldPos[0]){
			this.velocity[0] += gameNoPause*0.005;
		}
		else if(this.posX  > this.newPos[0]){
			this.velocity[0] -= gameNoPause*0.005;
		}
		
		// Adds itself to GameLogic's shared particles array on each tick at a height of 150 or
		// more.
		GameLogic.particles[GameLogic.particleCount] = this;
		GameLogic.particleCount++;

	}
	
	@Override
	public void setPolygons(ArrayList pol){
		super.setPolygons(pol);
		
	}

	@Override
	public void onPositionChanged(float[] prevPos, float[] newPos){
		super.onPositionChanged(prevPos, newPos);
		
	
				// Needs at least one polygon; shrinks the x range so the rock's edges stay inside
				// it.
				float width = ((Polygon) polygons.get(0)).getWidth()/2.0f;
				this.oldPos[0] += width;
				this.newPos[0] -= width;
	}

	
	@Override
	public void moveTo(float cx, float cy, float cz) {
		super.moveTo(cx, cy, cz);
		
		if(cy < 150){
			velocity[2] *= 0.01;
			
			velocity[0] = 0;
		}
		
	}
	
	@Override
	public boolean isCollidable(){
		// The rock is collidable only while it is in range.
		return isInRange();
	}

	@Override
	public boolean collides(MapObject player){
		if(!isInRange()){
			return false;
		}
		
		return super.collides(player);
		
	}
	
	
	@Override
	public void onDestroy(){
		super.onDestroy();
		
		radius = averageRadius();
	}
}
