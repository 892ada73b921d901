/*
 * Makes an enemy whose extra mesh grows after it is killed and then fades out. Its collision
 * polygons and radii are rescaled to match each step.
 */
package com.lorvolia.thelastinvader.enemy;

import com.lorvolia.thelastinvader.Polygon;

public class SlowdownEnemy extends CpEnemy
{
	float slowdown;

	public SlowdownEnemy(int id, String n)
	{
		super( id,n);

		// Halves the inherited fade rate and time step.
		fadeRate *= 0.5f; // slower fade
		timeStep *= 0.5f;
		slowdown = 0.22000001f;

		setMoveMode(MovementPattern.UP_RANDOM);
	}
	
	@Override
	public void kill(int age)
	{
		super.kill(age);
		animate = true;
		
	}

	@Override
	void growMesh(float dt)
	{
		float fStart = extraRenderer.scale;

		// Grows at slowdown per dt up to scaleFactor, then at half that rate while alpha fades.
		if (extraRenderer.scale > scaleFactor)
		{
			extraRenderer.alphaValue -= fadeRate * dt;
			extraRenderer.scale += 0.5 * slowdown * dt;

			if (extraRenderer.alphaValue <= 0)
			{
				extraRenderer.alphaValue = 0;

			}
			else if (extraRenderer.alphaValue < 0.2)
			{
				animate = false;
				collisionMode = CullMode.ALWAYS_OUT;
			}
		}
		else
			extraRenderer.scale += slowdown * dt;

		// s is the ratio of this step's growth: from 2 to 2.22 gives 1.11, so radiusSq grows by
		// 1.2321.
		float s = extraRenderer.scale / fStart;
		for (int k = 0; k < polygons.size(); k++)
		{
			Polygon p = polygons.get(k);			
			p.scale(posX,posZ, s);
		}

		radiusSq *= s * s;
		leadStart *= s;
		leadEnd *= s;
	}
}
