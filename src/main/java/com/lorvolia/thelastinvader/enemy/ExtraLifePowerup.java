/*
 * Life upgrade. activate calls grantLife, which adds lifeDelta to volleySize while it is below 3,
 * then raises the static lifeScore and calls consume. consume starts the effect timer without
 * calling the base consume, and decayTimer takes back the same lifeDelta when timer goes negative.
 */
package com.lorvolia.thelastinvader.enemy;

import com.lorvolia.thelastinvader.GameManager;

public class ExtraLifePowerup extends Upgrade {
	
	public static int lifeScore=20000;
	/**
	 * Stored so decayTimer removes exactly what grantLife added.
	 */
	int lifeDelta=1;

	public ExtraLifePowerup(int typeId, String obName) {
		super(typeId, obName);
		maxCharge=460;
	}
	
	public boolean isUsable(){
		return false;
	}
	
	public int getTypeIndex(){
		// The index moves with the shared lifeScore. With typeId 1001 it is 21001 at first and
		// 21002 after one grant.
		return typeId+lifeScore;
	}
	
	public boolean consume(){
		stock--;
		canUse=false;
		timer=maxCharge;
		GameManager.ship.addEffect(this);	
		return true;
	}
	
	void grantLife(){
		if(GameManager.ship.volleySize<3){
			// Type 1001 adds 2 when volleySize is below 2. For example, 1 becomes 3, which still
			// respects the cap of 3.
			if(typeId==1001 && GameManager.ship.volleySize<2)
				lifeDelta=2;
			else
				lifeDelta=1;
			GameManager.ship.volleySize+=lifeDelta;
			lifeScore+=1;
			consume();
		}
		else{
			GameManager.ship.addScore(100);
			restock();
		}
	}
	
	public void checkCameraDepth(GameManager manager,int zPos){
		if(manager.getDifficultyLevel()==0){
			// Each call at difficulty level 0 multiplies the charge by 1.5. For example, 460 becomes
			// 690.
			maxCharge*=1.5;
		}
	}
	
	public void decayTimer(float duration){
		super.decayTimer(duration);
		if(timer>=0)
			return;
		GameManager.ship.volleySize-=lifeDelta;
		restock();
	}
	
	void activate(){
		GameManager.soundEngine.playSound(powerupType);
		grantLife();
	}
}
