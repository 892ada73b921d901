package com.lorvolia.thelastinvader.enemy;

import com.lorvolia.thelastinvader.GameCamera;
import com.lorvolia.thelastinvader.MainRenderer;

public class SineEnemy extends AnimatedSprite
{
	float bobCenterY;

	public SineEnemy(int id, String n)
	{
		super( id,n);

		timeStep = 0f;
	}

	@Override
	void applyDirection()
	{
		// Always falls at dropSpeed. Horizontal speed is cut to 70% on each call.
		velocity[1] = -dropSpeed;
		velocity[0] *= 0.7f; velocity[2] *= 0.7f;
	}

	
	@Override
	EnemyBullet acquireFromPool(float x, float y, int type)
	{
		 // Bullets from this enemy always start at a height of 150.
		 return acquireFromPool(x, y, type, 150);
	}

	@Override
	void onTick(GameCamera cam, float dt)
	{
		super.onTick(cam, dt);

		// The phase depends on both map position and time, so neighbouring enemies bob out of
		// step. The amplitude is 15 around bobCenterY.
		float a = (posX * 0.3f + posZ * 0.9f) * 0.02f + 3.3f * MainRenderer.time;
		posY = bobCenterY + (float) (15 * Math.sin(a));
				
		updateCloakTimer(dt);
	}
	
	@Override
	public void moveTo(float x, float y, float z)
	{
		super.moveTo(x, y, z);
		bounds[0].x -= 15;
		bounds[1].x -= 15;
		bobCenterY = y;
		// Set once, to half the lead distance. scaleCore keeps it in proportion afterwards.
		if (offset == 0)
		{
			float s = getLeadDistance();
			offset = s * 0.5f;
		}
	}
	
	@Override
	public void scaleCore(float s)
	{
		super.scaleCore(s);
		offset *= s;
	}
	
	@Override
	public void setFrozen(boolean b)
	{
		// true stops horizontal movement; false restores it from baseVelocity.
		if (b)
		{ velocity[0] = 0; velocity[2] = 0; }
		else
		{ velocity[0] = baseVelocity[0]; velocity[2] = baseVelocity[2]; }
	}
}
