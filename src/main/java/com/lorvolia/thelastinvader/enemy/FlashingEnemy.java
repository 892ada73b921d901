package com.lorvolia.thelastinvader.enemy;

import com.lorvolia.thelastinvader.GameCamera;
import com.lorvolia.thelastinvader.PointLights;

import java.util.EnumSet;

public class FlashingEnemy extends MovingMapObject {
	/**
	 * moveRenderer sets each rate to its argument divided by 60. For example, 120 gives 2.
	 */
	public float rateX=40;
	public float rateY=40;
	public float rateZ=40;//rate to use for the light on each axis

	BlinkMode blinkMode=BlinkMode.ALWAYS_ON;

	public float visibleRange=150f; //distance to render the objects lights
	/**
	 * Recomputed on every position change as halfHeight + visibleRange + 100. For example,
	 * halfHeight 0 gives 250.
	 */
	private float inRange=0f; //cache the distance at which to activate
	boolean lightsOn=true; 
	float flashTimer=0;
	
	public FlashingEnemy(int typeId, String obName) {
		super(typeId, obName);
		interactive=false;
	}
	
	private static BlinkMode parseBlinkMode(String strMode){
		for (BlinkMode m : EnumSet.allOf(BlinkMode.class))
	        if (m.toString().equals(strMode))
	           return m;
		// A name with no matching mode returns null.
		return null;
	}	
	
	public void toggleVisible(){
		lightsOn=!lightsOn;
	}
	
	public void cullAndQueue(float dTime,GameCamera cam){
		if(state!=0 || !isVisibleTo(cam))
			return;
		switch(blinkMode){
			case FLASH:
				flashTimer+=dTime;
				// FLASH toggles the lights each time more than 40 time units pass.
				if(flashTimer>40){
					lightsOn=!lightsOn;
					flashTimer=0;
				}
		}
		if(lightsOn){
			PointLights.addPointLight(this);
			// The lights are added even when there are no meshes.
			if(meshes.size()>0) //may just be using the lights
				enqueue();
		}
	}
	
	public boolean isVisibleTo(GameCamera cam){
		return Math.abs(cam.eyePosition[2]-posZ)<inRange;
	}
	
	public void moveRenderer(float x,float y,float z){
		rateX=x/60f;
		rateY=y/60f;
		rateZ=z/60f;
	}
	
	@Override
	public void onPositionChanged(float[] pos,float[] oldPos){
		super.onPositionChanged(pos,oldPos);
		inRange=halfHeight+visibleRange;
		inRange+=100f;
	}
	
	public void deactivate(int behaviour){
		// Any state other than 0 stops cullAndQueue until enable sets it back.
		state=201; 
	}
	
	public void setBlinkMode(String modeName){
		blinkMode=parseBlinkMode(modeName);
	}
	
	public void enable(){
		state=0;
	}
}
