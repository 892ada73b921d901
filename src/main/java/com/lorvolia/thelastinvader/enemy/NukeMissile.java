/*
 * Flies a growing missile along negative z with a body kept 50 units above it. attachBody must run
 * before launch, since launch and cullAndQueue use the body. Each frame the scale grows and sets
 * the body's rates; once renderer.scale passes 8, the missile stops and restocks its powerup
 * instead of being drawn.
 */
package com.lorvolia.thelastinvader.enemy;

import android.util.Log;

import com.lorvolia.thelastinvader.GameCamera;
import com.lorvolia.thelastinvader.MainRenderer;

public class NukeMissile extends MapObject{
	
	FlashingEnemy nukeBody;
	int flying = 0;
	
	
	private final float growRate = 0.1f;
	
	float scale = 0.5f;
	float baseScale;
	/**
	 * 1/((4 - 0.5)/0.1) = 1/35, about 0.029.
	 */
	float scaleStep = 1/((4.0f - scale)/growRate);
	
	int frameCount = 0;
	
	public NukeMissile(int textureId, String objectName) {
		super(textureId, objectName);
		
		
		visible = true;
	}
	
	NukePowerup onDone;
	
	void launch(float x, float y, float z, NukePowerup powerup){
		moveTo(x,y,z);
		renderer.updateMatrices(x, y, z, pos);
		flying = 1;
		scale = 0.5f;
		setScale(scale);
		onDone = powerup;
		nukeBody.moveTo(x, y + 50, z);
		nukeBody.rateZ = nukeBody.rateY = nukeBody.rateX = baseScale*scale;
		
		nukeBody.enable();
	}
	
	@Override
	public void cullAndQueue(float gameNoPause, GameCamera g){
		
		translate(0, 0, -0.5f*gameNoPause);
		
		nukeBody.moveTo(posX, posY + 50, posZ);

		scale+=(growRate*gameNoPause);
		
		Log.i("CpNuke", "worldMove="+gameNoPause);
		nukeBody.rateZ = nukeBody.rateY = nukeBody.rateX = baseScale*scale;
		
		setScale(scale);
		
		if(renderer.scale > 8.0f){
			flying = 0;
			onDone.restock();
			nukeBody.markSurfaceReady();
		}
		else{
			renderer.updateMatrices(posX, posY, posZ, pos);
			MainRenderer.drawables[MainRenderer.drawCount++] = this;
		}
	}

	public void attachBody(FlashingEnemy bo){
		nukeBody = bo;
		nukeBody.markSurfaceReady();
		// Keeps the body's starting rate so later rates are this times the missile scale, for
		// example half of it at launch.
		baseScale = nukeBody.rateX;
	}
	
	@Override
	boolean isCollidable(){
		return true;
	}

	public boolean isActive() {
		return this.flying != 0;
	}
}
