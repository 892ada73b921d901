/*
 * Makes a coin pickup that waits, then fades and blinks until it freezes itself, and adds time to
 * the ship when collected. Nothing runs until a parent enemy is set. The spawner is slowed and
 * toggled in step with the blinks.
 */
package com.lorvolia.thelastinvader.enemy;

import com.lorvolia.thelastinvader.BlendMode;
import com.lorvolia.thelastinvader.GameManager;
import com.lorvolia.thelastinvader.SoundId;

public class CoinPowerup extends Upgrade
{
	int level = 0;
	float elapsed = 0;
	private final int startState = 0;
	private final int endState = 1;
	private int mode = startState;
	private float fadeRate = 0.003f;
	private float alpha = 1.0f;
	private int ticks = 0;
	private int blinkInterval = 6;
	boolean blinkOff = true;
	
	public CoinPowerup(int id, String n, int level)
	{
		super(id,n);
		this.level = level;
		this.powerupType = SoundId.POWERUP_COLLECT_COIN;
	}

	@Override
	void tickMotion(float dt)
	{
		// No motion or fading happens until parentEnemy is set.
		if (parentEnemy == null) return;
		
		elapsed += dt;
		switch(mode)
		{
			case startState:
				// After 160 units of dt the coin starts fading, drawn without writing depth.
				if (elapsed > 160)
				{
					mode = endState;
					renderer.blendMode = BlendMode.BLENDMODE_BLEND_NO_DEPTHMASK;
				}
				break;
			case endState:
				// At 0.003 per unit of dt, alpha falls from 1 to 0.7 in 100 units and to 0.4 in
				// 200.
				alpha -= dt * fadeRate;
				if (alpha <= 0.7)
				{
					ticks ++;
					// ticks counts calls, not dt; after 100 ticks the interval halves from 6 to 3,
					// so blinking speeds up.
					if (ticks % blinkInterval == 0)
					{
						blinkOff = !blinkOff;
						if (spawner != null)
						{
							spawner.rateX *= 0.95f;
							spawner.rateY *= 0.95f;
							spawner.rateZ *= 0.95f;
							spawner.toggleVisible();
						}
					}
					if (ticks == 100)
					{
						blinkInterval = (int)(blinkInterval * 0.5);
					}
					// While blinkOff is true the coin is drawn fully transparent.
					renderer.alphaValue = blinkOff?0:alpha;
				}
				else
					renderer.alphaValue = alpha;

				if (alpha < 0.4)
				{
					// Phase 201 makes Upgrade.cullAndQueue return at once, so the coin is neither
					// moved nor drawn.
					pickupPhase = 201;
					if (spawner != null) spawner.markSurfaceReady();
				}
				break;
		}		
	}	
	
	@Override
	void activate()
	{
		GameManager.soundEngine.playSound(powerupType);
		GameManager.ship.addTime(level);
		if (spawner != null) spawner.markSurfaceReady();
	}
}
