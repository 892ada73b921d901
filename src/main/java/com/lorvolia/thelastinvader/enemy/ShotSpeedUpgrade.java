/*
 * Makes the pickup that raises the ship's shot speed, with its level cap tied to Bullet's step
 * table.
 */
package com.lorvolia.thelastinvader.enemy;

import com.lorvolia.thelastinvader.GameManager;

public class ShotSpeedUpgrade extends DelayedEvent
{
	/**
	 * Counts the levelStep steps between 6 and Bullet.levelLimit (11), truncated by the int cast.
	 */
	private static final int maxShotLevel = (int)((Bullet.levelLimit - 6)/Bullet.levelStep);

	public ShotSpeedUpgrade(int id, String n)
	{
		super(id,n);
		cooldownMs = 10;
		maxDelay = 25;
		ticksPerUnit = 2;
		
		descriptionLines[0] = "INCREASE SHOT SPEED";
		descriptionLines[1] = "";
		maxLevel = maxShotLevel;
	}

	@Override
	void activate()
	{
		GameManager.ship.increaseRange();
		GameManager.soundEngine.playSound(powerupType);
	}
	
}
