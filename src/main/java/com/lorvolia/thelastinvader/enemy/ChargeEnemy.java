/*
 * Moves an enemy through three states: 0 waits for proximity activation or a running invulnTimer,
 * 1 turns toward the player, moves along its heading and fires, and 2 spins slowly while
 * killIfEmpty keeps being called. onTick runs the animation and a vertical bob every tick, then
 * the state logic unless paused. Entering state 2 scales speed and frame time down, and leaving it
 * undoes both.
 */
package com.lorvolia.thelastinvader.enemy;

import com.lorvolia.thelastinvader.GameCamera;

public class ChargeEnemy extends AnimatedSprite{

	int stateTicks = 0;
	private float wobblePhase = 0f;
	private float chargeTime = 0;

	int state = 0;
	boolean charged = false;

	private float placedSpeed;

	public ChargeEnemy(int textureId, String objectName) {
		super(textureId, objectName);
		speed = 3;
		setMoveSpeed(4f);
		symmetric = true;
		applyGravity = false;
		
		orbitOffset[1] = 10.8f;
	}


	@Override
	public void killIfEmpty() {
		// charged is cleared at the end of every state-2 tick, so the enemy stays in state 2 only
		// while this is called each tick, and for at most 100 ticks.
		charged = true;
		if(state == 2){
			return;
		}
		
		
		state = 2;
		speed *= 0.25f;
		frameDuration *= 2;
	}


	@Override
	void onTick(GameCamera g, float gamemove){
		
		tickAnimation(frameDuration, gamemove);
		
		wobblePhase += gamemove * 0.05;
		// Bobs posY up to 10.8 either side of tmp[1]; wobblePhase advances 0.05 per unit of frame
		// time.
		this.posY = tmp[1] + (float)(Math.sin(wobblePhase) * orbitOffset[1]);
		
		if(bounces){
			applyOrbit(gamemove);
			if(tiltFactor != -1){
				pos[2] = velocity[0]*tiltFactor;
			}
		}
		
		if(paused){
			return;
		}
		
		switch(state){
		case 1:
			chargeTime += gamemove;
			if(chargeTime > 100){
				// Undoes the halving made on leaving state 2: a placedSpeed of 4 drops to 2,
				// doubles back to 4, and then equality stops further doubling.
				if(moveSpeed != placedSpeed){
					moveSpeed *= 2;
				}
			}
			
			aimAtPlayer(gamemove, moveSpeed);
			velocity[0]=  (float) (speed * Math.cos(Math.toRadians(pos[1])));
			velocity[2]=  (float) (speed * Math.sin(Math.toRadians(pos[1])));
			if(applyGravity){
				velocity[2] -= gamemove;
			}
			
			tryFire(gamemove);
			break;
			
		case 0:
			if(checkActivation(g)|| invulnTimer > 0){
				state = 1;
			}
			break;
			
		case 2:
			stateTicks++;
			
			// Keeps the sign of the spin rate but fixes its size at 5.
			float dir = prevPos[1] > 0 ? 5.0f : -5.0f;
			
			prevPos[1] = dir;
			
			rotatePolygons(posX, posZ, prevPos[1] * gamemove);

			
			
			
			float angle = (float)Math.toRadians(pos[1]);
			velocity[0] = (float) (speed * Math.cos(angle));
			velocity[2] = (float) (speed * Math.sin(angle));

			// These multipliers reverse killIfEmpty's: speed x0.25 then x4, frame time x2 then
			// x0.5.
			if(stateTicks > 100 || !charged){
				frameDuration*=0.5f;
				
				
				state = 1;
				stateTicks = 0;
				speed *= 4f;
				moveSpeed *= 0.5f;
				chargeTime = 0;
			}
			
			charged = false;
			break;
		}
	}
	
	@Override
	public boolean isVisibleTo(GameCamera cam){
		if(visible){
			return true;
		}
		
		return super.isVisibleTo(cam);
	}
	
	
	

	
	@Override
	public void onPositionChanged(float[] prevPos, float[] newPos){
		super.onPositionChanged(prevPos, newPos);
		
		// The turn rate at placement becomes the reference that the state-1 restore compares
		// against.
		placedSpeed = moveSpeed;
		
		setEnabled(true);
		this.setActivationMode(ActivationMode.ABSOLUTE_PROXIMITY);
	}

}
