/*
 * Score pickup that pays out at once in spawnFrom, which copies the source's position and X and Z
 * velocity, adds scoreValue and plays a sound. cullAndQueue then drifts it upward and fades it
 * until it returns to the idle state 201.
 */
package com.lorvolia.thelastinvader.enemy;

import com.lorvolia.thelastinvader.GameCamera;
import com.lorvolia.thelastinvader.GameManager;
import com.lorvolia.thelastinvader.SoundId;

public class ScorePickup  extends MovingMapObject {

	int scoreValue = 100;
	
	public ScorePickup(int typeId, String name) {
		super(typeId, name);
		velocity[0]=0.1f;
		velocity[1]=0.3f;
		velocity[2]=-0.3f;
		state=201;
	}

	@Override
	public void cullAndQueue(float timeScale, GameCamera cam) 
	{
		if(state==201) return;
		
		// Damping and fading are applied per call, not scaled by timeScale. At 0.006 alpha per
		// call, it vanishes after 167 calls.
		velocity[0]=(float)(velocity[0]*0.9);
		velocity[2]=(float)(velocity[2]*0.9);		
		this.posX+=velocity[0]*timeScale;
		this.posY+=velocity[1]*timeScale;
		this.posZ+=velocity[2]*timeScale;   	
   
		renderer.alphaValue-=0.006f;
		if(renderer.alphaValue>0){
			enqueue();
		}else{
			state=201;
		}
	}	
	
	public void spawnFrom(MovingMapObject createdFrom)
	{
		posX=createdFrom.posX;
		posY=createdFrom.posY;
		posZ=createdFrom.posZ;
		state=0;
		renderer.alphaValue=1;
		velocity[0]=createdFrom.velocity[0];				
		velocity[2]=createdFrom.velocity[2];
		
		GameManager.ship.addScore(scoreValue);
				
		GameManager.soundEngine.playSound(SoundId.SCOREBONUS);
	}

	public void setScoreValue(int value)
	{
		scoreValue=value;
	}	
	
}
