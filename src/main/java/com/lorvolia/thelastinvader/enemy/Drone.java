/*
 * Has no drawing of its own; each cull pass only advances the player ship's bullets.
 */
package com.lorvolia.thelastinvader.enemy;

import com.lorvolia.thelastinvader.Difficulty;
import com.lorvolia.thelastinvader.GameCamera;

public class Drone extends MapObject
{
	private PlayerShip controller;

	public Drone(int id, String n)
	{
		super(id, n);
		group = Difficulty.DEFAULT_GROUP;
	}

	@Override
	public void cullAndQueue(float dt, GameCamera cam)
	{
		
		controller.updateBullets(dt, cam);		
	}

	/**
	 * Must be called before the first cullAndQueue, which uses controller.
	 */
	public void setController(PlayerShip p)
	{
		this.controller = p;		
	}

}
