/*
 * Carries one child enemy and throws it sideways when the camera comes close. State 0 waits for
 * the trigger distance. State 2 speeds the child up while the carrier moves the opposite way.
 * State 3 slows it down. State 4 waits for it to uncloak, and state 5 marks it released.
 * attachChild must run before any tick that can reach beginAttack, because the throw reads
 * carried. onPositionChanged picks the trigger distance and narrows the X range that ends a throw
 * early.
 */
package com.lorvolia.thelastinvader.enemy;

import com.lorvolia.thelastinvader.GameCamera;
import com.lorvolia.thelastinvader.GameManager;
import com.lorvolia.thelastinvader.event.Event;

public class CarrierEnemy extends CpEnemy {

	CpEnemy carried;
	int state=0;	//0 waiting, 2 speeding up, 3 slowing down, 4 uncloaking, 5 released
	float nextAttackTime=0;
	float stateTimer=20f;
	float randomRange=0;
	
	public CarrierEnemy(int typeId, String name) 
	{
		super(typeId, name);
	}
	
	/**
	 * The carried enemy is hidden, placed on the carrier and pushed towards the wider side: right
	 * if the carrier is in the left half of deltaX.
	 */
	private void beginAttack(){
		carried.hide();
		state=2;
		carried.resetState();
		carried.moveTo(posX, posY, posZ);
		if(posX<deltaX*0.5) carried.velocity[0]=0.1f;
		else carried.velocity[0]=-0.1f;
	}

	@Override
	public void attachChild(MovingMapObject child)
	{	
		super.attachChild(child);
		carried = (CpEnemy)child;
		carried.markSurfaceReady();
	}

	@Override
	void onTick(GameCamera cam, float timeScale)
	{
		if(frozen) return;
		super.onTick(cam, timeScale);
		
		switch (state){
		case 0:
			// With randomRange 100, nextAttackTime is 40 plus up to 10, so the attack starts once
			// posZ is within about 40 to 50 of the eye's Z.
			if(posZ>cam.eyePosition[2]-nextAttackTime){
				beginAttack();
			}
			break;
		case 2:
			stateTimer-=timeScale;
			
			carried.updateCloak(timeScale,false,true);
			
			// The carrier takes the opposite X velocity, as a recoil.
			velocity[0]=-carried.velocity[0];
			carried.translate(carried.velocity[0]*timeScale,carried.velocity[1]*timeScale,carried.velocity[2]*timeScale);
			// From 0.1 at timeScale 1, the speed reaches 2.1 after 10 ticks. State 3 starts only
			// when the speed is at least 2 and stateTimer has also fallen below zero.
			if(Math.abs(carried.velocity[0])<2)
			{
				if(carried.velocity[0]>0) carried.velocity[0]+=timeScale*0.2f;
				else carried.velocity[0]-=timeScale*0.2f;
			}else{						
				if(stateTimer<0)
				{
					state=3;
					stateTimer=20f;
				}
			}
			
			break;
		case 3:
			stateTimer-=timeScale;
			
			carried.updateCloak(timeScale,false,true);
			
			velocity[0]=-carried.velocity[0];
			carried.translate(carried.velocity[0]*timeScale,carried.velocity[1]*timeScale,carried.velocity[2]*timeScale);
			if(Math.abs(carried.velocity[0])>0.05f)
			{
				// Math.min keeps the speed from crossing zero, and it stops changing once its size
				// is at most 0.05.
				if(carried.velocity[0]>0) carried.velocity[0]-=Math.min(carried.velocity[0],timeScale*0.2f);
				else carried.velocity[0]+=Math.min(-carried.velocity[0],timeScale*0.2f);
			}
			
			// oldPos[0] and newPos[0] are the X limits that onPositionChanged narrowed by the
			// carrier's width. Crossing them ends the slowdown early.
			if((stateTimer<0)||(carried.posX>newPos[0]||carried.posX<oldPos[0])){
				state=4;
								
				carried.velocity[0]=carried.baseVelocity[0];
				carried.velocity[1]=carried.baseVelocity[1];
				carried.velocity[2]=carried.baseVelocity[2];
				velocity[0]=baseVelocity[0];
				carried.enable();
				
			}
			
			break;
		case 4:
			carried.updateCloak(timeScale,false,true);
			
			// Release waits until the carried enemy's cloak has fully cleared.
			if(carried.cloakState==0)
			{
				state=5;
				carried.setChasing(false);
			}
			break;
		}
		
	}
	
	@Override		
	public void onPositionChanged(float[]oldPos,float[]newPos) 
	{
		super.onPositionChanged(oldPos, newPos);
		
		float trigger = 0.4f*randomRange;
		
		nextAttackTime = trigger+(float)(Math.random()*(randomRange*0.1));
		
		float takeup = getWidth();
		// With width 30, the throw range loses 30 on each side.
		this.oldPos[0]+=takeup;
		this.newPos[0]-=takeup;
	}	
	
	@Override
	protected void onDeath(int dmg)
	{
		// A carried enemy dies with the carrier unless it was already released.
		if(state!=5) carried.kill(dmg);
		
		if(controller!=null) controller.end(this,dmg);
		
		if(eventMap!=null)
		{
			// The ONDEATH event is removed after running, so it fires once.
			Event event = (Event)eventMap.get(DespawnCondition.ONDEATH);
			if(event!=null)
			{
				event.run(GameManager.getInstance());
				eventMap.remove(DespawnCondition.ONDEATH);
			}
		}		
	}

}
