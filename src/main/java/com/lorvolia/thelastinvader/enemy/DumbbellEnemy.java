/*
 * Moves along y and z by its velocity on each visible update, and spins its children about its own
 * x/z position by elapsed times prevPos[1] degrees. Children that share its typeId are nested
 * dumbbells that spin their own children. Once handleDeathMode sets rotating, the rate decays by
 * 5% per update until its magnitude is at most stopSpeed, and then holds there.
 */
package com.lorvolia.thelastinvader.enemy;

import android.util.Log;

import com.lorvolia.thelastinvader.GameCamera;
import com.lorvolia.thelastinvader.GameLogic;
import com.lorvolia.thelastinvader.Polygon;

public class DumbbellEnemy extends CpEnemy {

	final private float stopSpeed=0.8f;
	boolean rotating=false;
	
	public DumbbellEnemy(int id, String label) {
		super(id, label);

		hidden=true;
		velocity[2]=-0.4f;
		collisionMode=CullMode.ALWAYS_IN;
		symmetric=true;
		animate=true;
	}

	/**
	 * Rotates the owner's x/z centre about (cx,cz) with the standard rotation formula, so 90
	 * degrees takes (cx+1, cz) to (cx, cz+1). Both bound points then shift by the same
	 * displacement, so the box moves without turning.
	 */
	void rotateAround(MapObject owner, float angle, float cx, float cz) {
		
		float rad=(float) Math.toRadians(angle);
		
		float cos=(float) Math.cos(rad);
		float sin=(float) Math.sin(rad);
				
		// Translate to origin
		float oldX=owner.posX, oldZ=owner.posZ;
		owner.posX-=cx; owner.posZ-=cz;
		
		// Rotate about (0,0)
		float x = owner.posX*cos-owner.posZ*sin;
		float z = owner.posX*sin+owner.posZ*cos;
		
		// Translate back
		owner.posX=x+cx; owner.posZ=z+cz;
		
		// Add displacement to bounding points
		owner.bounds[0].x+=owner.posX-oldX;
		owner.bounds[0].z+=owner.posZ-oldZ;
		owner.bounds[1].x+=owner.posX-oldX;
		owner.bounds[1].z+=owner.posZ-oldZ;
	}
	
	void rotateSlaves(float elapsed){
		
		float angle=elapsed*this.prevPos[1];
		
		lift(angle);
		if(children!=null){
			for(int i=0; i< children.size();i++ ){
				MovingMapObject slave = children.get(i);
				if(this.typeId==slave.typeId){
					((DumbbellEnemy)slave).rotateSlaves(elapsed);
				}else{
					for(int j=0; j< slave.polygons.size();j++ ){
						Polygon p=slave.polygons.get(j);
						p.rotate(posX, posZ, angle);
					}
					// Rotate center
					rotateAround(slave, angle, posX, posZ);
				}
			}
		}
	}
	
	
	@Override
	public void cullAndQueue(float elapsed, GameCamera cam){

		// Objects in state 201 are skipped before visibility is even updated.
		if(state==201) return;
		visible=isVisibleTo(cam);
		if(!visible){
			return;
		}
		if(elapsed>0f) updateController();
		if(!disabled&& !this.frozen){
			if(rotating){
				this.prevPos[1]*=0.95f;
				// For example, a rate of 2.0 needs 18 updates to fall to 0.8 or below (2 × 0.95^18
				// ≈ 0.79).
				if(Math.abs(prevPos[1])<=stopSpeed){
					rotating=false;
				}
			}
			translate(0, (float)velocity[1]*elapsed, (float)velocity[2]*elapsed);
			rotateSlaves(elapsed);
		}
		if(animate){
			//Animate
			GameLogic.enemies[GameLogic.enemyCount++] = this;
		}
		this.enqueue();
	}

	@Override
	public void handleDeathMode(int mode) {
		this.disabled=false;
		Log.i(" CpEnemyDumbell", "Dumbell activated: "+this.prevPos[1]);
		// Updates are enabled again, but the decay starts only when a rotation rate is set.
		if(this.prevPos[1]!=0){
			rotating=true;
		}
	}
	
	
}
