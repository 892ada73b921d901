/*
 * Crystal shield upgrade. activate plays its sound, and it adds a life only while the ship's stat
 * for this typeId is below getMaxLevel(). It then tells the spawner, if there is one, that the
 * surface is ready.
 */
package com.lorvolia.thelastinvader.enemy;

import com.lorvolia.thelastinvader.GameManager;
import com.lorvolia.thelastinvader.SoundId;

public class CrystalShieldPowerup extends Upgrade {

	public CrystalShieldPowerup(int typeId, String obName) {
		super(typeId, obName);
		cooldownMs=30;
		powerupType=SoundId.CRYSTAL;
		descriptionLines[0]="EXTRA CRYSTAL SHIELD";
		descriptionLines[1]="EQUIVALENT TO LIVES";
		descriptionLines[2]="SO RATHER USEFUL";
		maxLevel=30;
	}
	
	public void activate(){
		GameManager.soundEngine.playSound(powerupType);
		if(GameManager.ship.getStat(typeId)<getMaxLevel())
			GameManager.ship.addLife();
		if(spawner!=null)
			spawner.markSurfaceReady();
	}
}
