/*
 * A bullet hitting the idle block starts a push along direction that lasts about 20 units of
 * travel. Pushes add up until total travel reaches threshold. The block then snaps to its end
 * point and stays in moveState 2. setVelocity sets the push direction instead of moving the block.
 */
package com.lorvolia.thelastinvader.enemy;

import com.lorvolia.thelastinvader.GameCamera;
import com.lorvolia.thelastinvader.GameManager;
import com.lorvolia.thelastinvader.SoundId;

/**
 * Block that slides a set distance when hit by a bullet.
 */
public class MoveableBlock extends CpEnemy {

	private int moveState = 0;
	float offset2 = 0;
	float travel = 0;
	float idleDistance = 0;
	float[] direction = new float[]{-1f, 0,0};
	
	float threshold = 0;
	
	public MoveableBlock(int textureId, String objectName) {
		super(textureId, objectName);
		interactive = true;
		speed = 2;
		hitEffect = SoundId.MOVEABLEBLOCK;
	}		
	
	public void setThreshold(float t){
		this.threshold = t;
	}
	
	@Override
	public void collideWith(Bullet b){

		b.state =1;
		b.countdown = 8;
		
		// threshold is 0 until onPositionChanged sets it, and with 0 this test fails, so no push
		// starts.
		if(moveState == 0 && Math.abs(this.offset2) < this.threshold){
			invulnTimer = 10;
			randomizeOffset();
		}

	}
	
	@Override
	void onTick(GameCamera g, float gameNoPause){

		float keepin = 1;

		if(paused){
			return;
		}
		
		if (gameNoPause == 0){
			return;
		}
		
		
		
		switch (this.moveState){
		case 0:
			// idle, waiting to be hit
			break;
		
		case 1:
			// moving
			float finalStop = this.threshold - travel;
			// Slows toward 1 near the end: threshold 60 with travel 0 gives 2, while travel 45
			// gives 0.5, raised to 1.
			float finalAcc = Math.abs(finalStop)/30;
			keepin = Math.max(finalAcc, 1f);
			
			velocity[0] = direction[0]*keepin;
			velocity[2] = direction[2]*keepin;

			
			
			if(Math.abs(travel) >= threshold){

				moveState = 2;
				GameManager.soundEngine.stopSound(hitEffect, slot);
				// Snaps to the exact end point from tmp, dropping any overshoot from the last
				// step.
				moveTo(tmp[0] + direction[0]*threshold, posY, tmp[2] + direction[2]*threshold);
				velocity[0] = 0;
				velocity[1] = 0;
				velocity[2] = 0;				
				
			}
			else if(Math.abs(idleDistance) >= 20){
				moveState = 0;

				
				idleDistance = 0;
				GameManager.soundEngine.stopSound(hitEffect, slot);
				
				velocity[0] = 0;
				velocity[1] = 0;
				velocity[2] = 0;
			}
			else{
				travel += keepin*gameNoPause;
				idleDistance += keepin*gameNoPause;

			}
			
			break;

		default:
			break;
		}
		
		
	}

	void randomizeOffset() {
		slot = GameManager.soundEngine.playSoundFull(hitEffect);
		moveState = 1;
	}
	
	@Override
	public void onPositionChanged(float[] previousPosition, float[] newPosition){
		super.onPositionChanged(previousPosition, newPosition);
		
		if(threshold == 0){
			threshold = this.getHeight();
		}
	}

	@Override
	public void setVelocity(float x, float y, float z) {
		
		
		// The block stays still; the requested velocity only becomes the push direction used by
		// onTick.
		super.setVelocity(0, 0, 0);
		direction[0] = x;
		direction[1] = y;
		direction[2] = z;		
		
	}
}
