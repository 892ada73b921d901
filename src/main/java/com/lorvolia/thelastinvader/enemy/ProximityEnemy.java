package com.lorvolia.thelastinvader.enemy;

import com.lorvolia.thelastinvader.GameCamera;
import com.lorvolia.thelastinvader.ShadowManager;

/**
 * An enemy activated by camera proximity. While of type 247 it rises towards
 * the top once in view, then becomes type 244.
 */
public class ProximityEnemy extends CpEnemy
{
	float speedScale = 1f;
	private int approachState = 0;

	public ProximityEnemy(int id, String n)
	{
		super( id,n);
		fireChance = 0.6f;
		collisionMode = CullMode.CHECKY;
		setActivationMode(ActivationMode.CAMERA_PROXIMITY);
	}
	
	@Override
	public boolean canAct()
	{
		// Enemies not yet at play height never act.
		if (isInRange())
			return super.canAct();
		else
			return false;
	}

	@Override
	public void render(ShadowManager mgr)
	{
		if ((state==0)) applyToChildren(mgr);
	}

	@Override
	void onTick(GameCamera cam, float cpSpeed)
	{
		if (disabled) return;

		// 0 waits until in view. 1 accelerates upward until posY reaches 100 - offset. 2 eases in
		// at max((150 - offset - posY) / 10, 0.8), for example offset 10 and posY 120 gives 2. On
		// arrival it snaps to 150 - offset and becomes type 244.
		if (typeId == 247)
		{
			switch(approachState)
			{
			case 0: if (checkActivation(cam)) { approachState = 1; velocity[1] = 0; } else return;
				break;
			case 1: if (velocity[1] < 15) velocity[1] += cpSpeed * 0.2f;
					if (posY >= 100 - offset) approachState = 2;
					break;
			case 2: velocity[1] = Math.max((150 - offset - posY) / 10f, 0.8f);
					if (posY + offset >= 150) { posY = 150-offset; typeId = 244; velocity[1] = 0; }
					else velocity[1] = Math.min(150 - posY, velocity[1]);
					break;
					
			}
		
		}
		else
		{
			updateCloakTimer(cpSpeed);
			applyOrbit(cpSpeed);
			tryFire(cpSpeed);
			// Only when prevPos[2] is zero is pos[2] driven from the horizontal velocity.
			if (prevPos[2] == 0) pos[2] = velocity[0] * speedScale;
		}
	}	
		
	@Override
	public void onPositionChanged(float[] src, float[] oldWC)
	{
		super.onPositionChanged(src, oldWC);
	}
	
	@Override
	public boolean isCollidable() { if (isInRange()) return super.isCollidable(); else return false; }
	
	@Override
	public void draw()
	{
		// At state 100 the primary mesh is drawn, with the alternate overlay added while its
		// alpha is above zero.
		if (state != 100)
		{
			applyMeshOffsets();
		}
		else
		{
			renderer.draw(primaryMesh);
			if (extraRenderer.alphaValue > 0)
			{
				extraRenderer.updateMatrices(posX, posY, posZ, pos);
				extraRenderer.draw(mesh);
			}
			
		}
	}
}
