/*
 * Freeze upgrade. consume freezes each object in the renderer's current draw list whose typeId is
 * in 200–299, records it, and registers a ship effect with timer 300. When decayTimer sees timer
 * go negative, it restocks and unfreezes the recorded objects.
 */
package com.lorvolia.thelastinvader.enemy;

import android.util.Log;

import com.lorvolia.thelastinvader.GameManager;
import com.lorvolia.thelastinvader.MainRenderer;
import com.lorvolia.thelastinvader.SoundId;

public class FreezePowerup extends Upgrade {
	
	int lowCount=1;
	int highCount=2;
	int frozenCount=0;
	MovingMapObject frozenEnemies[];

	public FreezePowerup(int typeId, String obName) {
		super(typeId, obName);
		powerupType=SoundId.FREEZE;
		// Holds up to 300 frozen objects. frozenCount is the next free slot.
		frozenEnemies=new MovingMapObject[300];
		descriptionLines[0]="TEMPORARILY FREEZES ENEMIES";
		descriptionLines[1]="IN THE VICINITY";
		maxLevel=4;
	}
	
	public boolean consume(){
		if(!super.consume()) return false;
		GameManager.ship.addEffect(this);
		Log.i(" CpPowerupScreenClear", "Freezing: "+MainRenderer.drawCount);
		for(int i=0;i<MainRenderer.drawCount;i++){
			MapObject ob=MainRenderer.drawables[i];
			if(ob.typeId<200 || ob.typeId>=300)
				continue;
			// This cast depends on every object of type 200–299 being a MovingMapObject.
			frozenEnemies[frozenCount]=(MovingMapObject) ob;
			frozenEnemies[frozenCount].setFrozen(true);
			frozenCount++;
		}
		timer=300;
		return true;
	}
	
	public void decayTimer(float duration){
		super.decayTimer(duration);
		if(timer>=0)
			return;
		restock();
		for(int i=0;i<frozenCount;i++)
			frozenEnemies[i].setFrozen(false);
		// Resetting the count lets the next consume start a fresh list.
		frozenCount=0;
	}
}
