/*
 * Temporary extra-shot upgrade. A successful consume adds one to the ship's volleySize while it is
 * below 3 and registers as a ship effect lasting maxCharge. At 3 it gives 100 points and a restock
 * instead. decayTimer removes the extra shot once timer goes negative.
 */
package com.lorvolia.thelastinvader.enemy;

import com.lorvolia.thelastinvader.GameManager;

public class ExtraBulletPowerup extends Upgrade {

	public ExtraBulletPowerup(int typeId, String obName) {
		super(typeId, obName);
		maxCharge=460;
		descriptionLines[0]="TEMPORARILY ADDS EXTRA";
		descriptionLines[1]="BULLET TO EACH SHOT";
		maxLevel=2;
	}
	
	public boolean isUsable(){
		return true;
	}
	
	public boolean consume(){
		if(!super.consume())
			return false;
		if(GameManager.ship.volleySize<3){
			GameManager.ship.volleySize+=1;
			timer=maxCharge;
			GameManager.ship.addEffect(this);
		}
		else{
			GameManager.ship.addScore(100);
			restock();
			return false;
		}
		return true;
	}
	
	public void checkCameraDepth(GameManager manager,int zPos){
		if(manager.getDifficultyLevel()==0){
			// Each call at difficulty 0 lengthens the effect again: 460 becomes 690.
			maxCharge*=1.5;
		}
	}
	
	public void decayTimer(float duration){
		super.decayTimer(duration);
		if(timer>=0)
			return;
		GameManager.ship.volleySize-=1;
		restock();
	}
}
