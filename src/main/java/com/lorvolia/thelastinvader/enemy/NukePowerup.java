package com.lorvolia.thelastinvader.enemy;

import com.lorvolia.thelastinvader.GameManager;
import com.lorvolia.thelastinvader.SoundId;

public class NukePowerup extends Upgrade {

	/**
	 * Static, so shared by every nuke.
	 */
	public static int killBonus=50;

	public NukePowerup(int typeId, String obName) {
		super(typeId, obName);
		pendingType=SoundId.POWERUP_EXPLODENUKE;
		cooldownMs=15;
		descriptionLines[0]="CREATES WAVE OF DEATH";
		descriptionLines[1]="ENEMIES AND ENEMY BULLETS";
		descriptionLines[2]="FALLOUT OF THE SKY";
		maxLevel=4;
	}
	
	public boolean consume(){
		if(!super.consume())
			return false;
		// The ship launches its missile only after the base consume succeeds; the missile restocks
		// this nuke when it is done.
		GameManager.ship.applyEffect(this);
		return true;
	}
}
