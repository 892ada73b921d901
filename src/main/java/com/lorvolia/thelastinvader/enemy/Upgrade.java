/*
 * Makes a pickup that drifts up to height 150, spins, and on touching the ship switches to its
 * second mesh and fades out while calling activate. pickupPhase drives cullAndQueue: 0 active, 201
 * frozen and hidden, 202 a 10-call pause after a hit, 203 the collected fade, 204 fade finished.
 * An optional FlashingEnemy spawner is moved, scaled and stopped along with it. Stock and canUse
 * gate consume, with restock needed between uses. Subclasses hook in through tickMotion and
 * activate.
 */
package com.lorvolia.thelastinvader.enemy;

import com.lorvolia.thelastinvader.GameCamera;
import com.lorvolia.thelastinvader.GameManager;
import com.lorvolia.thelastinvader.MainRenderer;
import com.lorvolia.thelastinvader.SoundId;
import com.lorvolia.thelastinvader.renderer.ObjectRenderer;

public class Upgrade extends MapObject
{
	boolean canUse = true;
	float timer = 0;
	int frameCount = 0;
	CpEnemy parentEnemy;
	int tick = 0;
	float stepFraction = 0;
	public int pickupPhase = 0;
	FlashingEnemy spawner;
	SoundId powerupType = SoundId.POWERUP_COLLECT;
	SoundId pendingType = null;
	boolean relocateOnHit = true;
	float offsetY = 20f;
	float scale = 1f;
	public int stock = 1;
	long cooldownMs = 10;

	float maxCharge = 400;
	int phaseTimer = 0;

	public String[] descriptionLines = new String[3];
	int maxLevel = 1;
	
	public Upgrade(int id, String n)
	{
		super(id, n);
		descriptionLines[0] = "No Description Line 1";
		descriptionLines[1] = "";
		descriptionLines[2] = "";

	}
	/**
	 * @return the usable
	 */
	public boolean isUsable()
	{
		return true;
	}
	
	void restock()
	{
		canUse = true;
	}
	
	public int getStock() { return stock; }
	/**
	 * Needs at least two meshes; tryActivate switches to this one.
	 */
	RenderableMesh getSlot1() { return (RenderableMesh) meshes.get(1); }
	public int getMaxLevel() {	return maxLevel; }
	public int getTypeId() { return typeId; }
	public int getTypeIndex() { return typeId; }
	
	public void addStock()
	{
		stock++;
	}
	public boolean isRepeatable(){ return false; }
	
	/**
	 * Each success needs restock before the next; with stock 2, two uses with a restock between
	 * empty it. At exactly 0 the ship drops the weapon.
	 */
	public boolean consume()
	{
		if (!canUse)
		{ 
			GameManager.soundEngine.playSound(SoundId.NOTAVAILABLE );			
			return false;
		}

		canUse = false;
		stock--;

		if (stock == 0)
		{
			GameManager.ship.removeWeapon(this);
		}
		
		if (pendingType != null)
		{
			GameManager.soundEngine.playSound(pendingType);			
		}
			
		return true;
	}
	public long getCooldown(PlayerShip ship){ return cooldownMs; }

	@Override
	public void cullAndQueue(float dt, GameCamera cam)
	{
		switch(pickupPhase)
		{
			case 201: return;
			// After 10 further calls the upgrade goes back to phase 0, and the spawner reappears
			// 30 above it.
			case 202: if (--phaseTimer < 0)
				{
				pickupPhase = 0;
				if (spawner != null) { spawner.moveTo(posX, posY + 30, posZ); spawner.enable(); }
				}
				break;
			case 203: 
				
				tick ++; 
				// Alpha falls by 1/frameCount per call and is clamped at 0; phase 204 follows once
				// tick passes frameCount.
				renderer.alphaValue -= stepFraction;
				if (renderer.alphaValue < 0) renderer.alphaValue = 0;
				if (tick > frameCount) pickupPhase = 204; 
				break;
				
		}		
		// Phases 202 to 204 reach this point, so they are still culled and queued, but they move
		// only in phase 0.
		visible = isVisibleTo(cam);
		if (!visible) return;

		
		if (pickupPhase == 0)
		{
			if (posY < 150) posY += 0.5f * dt;
			if (posY > 150) posY = 150;
			pos[0] += prevPos[0] * dt;
			pos[1] += prevPos[1] * dt;
			// Java's % keeps the sign, so the angle stays within -360 to 360.
			pos[1] = pos[1] % 360f;
			pos[2] += prevPos[2] * dt;
						
			tickMotion(dt);
			tryActivate();
		}
		renderer.updateMatrices(posX, posY, posZ, pos);
		MainRenderer.drawables[MainRenderer.drawCount++] = this;
	}

	/**
	 * @param spawner the spawner to set
	 */
	public void setSpawner(FlashingEnemy spawner)
	{
		this.spawner = spawner;
	}

	/**
	 * @param parentEnemy the parentEnemy to set
	 */
	public void setParentEnemy(CpEnemy parentEnemy)
	{
		this.parentEnemy = parentEnemy;
	}

	RenderableMesh lastSlot;
	ObjectRenderer lastTarget;

	@Override
	public void addMeshWithRenderer(RenderableMesh m, ObjectRenderer r)
	{
		super.addMeshWithRenderer(m,r);
		// The third mesh added becomes an overlay that draw also draws with its own
		// renderer.
		if (meshes.size() == 3)
		{
			lastTarget = r;
			lastSlot = m;
		}
	}
	
	@Override
	public void checkCameraDepth(GameManager state, int depth)
	{
		super.checkCameraDepth(state,  depth);
		if (spawner != null) 
		{ 
			spawner.moveTo(posX, posY+offsetY, posZ); 
			// Each call multiplies the spawner rates again, so the scaling compounds over repeated
			// calls.
			spawner.rateX *= scale;
			spawner.rateY *= scale;
			spawner.rateZ *= scale;
		}
	}
	
	@Override
	public void moveTo(float x, float y, float z)
	{
		super.moveTo(x,y,z);
		if (spawner != null) 
		{ 
			spawner.moveTo(x, y+offsetY, z); 
		}
	}
	
	@Override
	boolean isCollidable() { return true; }
	
	public String getDescriptionLine(int l)
	{
		return descriptionLines[l];
	}
	
	@Override
	public void markSurfaceReady()
	{
		pickupPhase = 201;
		if (spawner != null) spawner.markSurfaceReady();
	}
	
	void onHitAt(float x, float y, float z)
	{
		// Hits are ignored once the pickup is collected; other phases restart the 10-call pause.
		if (pickupPhase >= 203) return;
		
		if (relocateOnHit)
		{
			moveTo(x,y + 1, z);
			renderer.updateMatrices(x, y, z, pos);
		}
		pickupPhase = 202;
		phaseTimer = 10;
	}

	/**
	 * @param relocate whether onHitAt moves the upgrade to the given point
	 */
	public void setRelocateOnHit(boolean relocate)
	{
		this.relocateOnHit = relocate;
	}
	
	void tickMotion(float dt)
	{
		
	}
	
	public void tickIdle(float dt)
	{
	}
	
	public void setSpawnerScale(float scale)
	{
		this.scale = scale;
	}
	/**
	 * @param offsetY the offsetY to set
	 */
	public void setOffsetY(float offsetY)
	{
		this.offsetY = offsetY;
	}
	
	void decayTimer(float dt)
	{
		timer -= dt;
	}
	
	@Override
	public void onLoad()
	{		
		pickupPhase = 201;
		if (spawner != null)
			spawner.markSurfaceReady();
	}
	
	@Override
	public void draw()
	{
		
		renderer.draw(primaryMesh);
		if (lastTarget != null)
		{
			lastTarget.updateMatrices(posX, posY, posZ, pos);
			lastTarget.draw(lastSlot);
		}
	}
	
	void tryActivate()
	{
		PlayerShip p = GameManager.ship;
		if ((pickupPhase == 0) && canCollideWith(p))
		{
			// Collection swaps in the second mesh and renderer and clears the spin. With 20
			// frames, stepFraction 0.05 fades the pickup out in 20 calls.
			primaryMesh = getSlot1();
			pickupPhase = 203;
			renderer = (ObjectRenderer)renderers.get(1);
			pos[0] = 0; pos[1] = 0; pos[2] = 0;
			frameCount = primaryMesh.getGroup(0).getMaterial().getFrameCount();
			stepFraction = (float)(1.0 / frameCount);

			activate();						
		}
	}

	void activate()
	{
		// The ship registers the upgrade only while its stat for typeId is below maxLevel; the
		// sound and spawner stop happen in any case.
		if (GameManager.ship.getStat(typeId) < getMaxLevel()) 
			GameManager.ship.registerWeapon(this);
		
		GameManager.soundEngine.playSound(powerupType);
		
		if (spawner != null) spawner.markSurfaceReady();
	}


}
