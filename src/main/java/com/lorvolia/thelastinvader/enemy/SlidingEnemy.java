/*
 * Moves a parent and its slave row forward on Z at 0.5 while sweeping on X. The X speed ramps by
 * 0.002 per tick up to 0.2, which is 100 ticks from rest. It turns only after at least 190 ticks
 * and once past a limit narrowed by half the first polygon's width. It counts as visible while it
 * or any slave with function 3 is visible, and after first being seen, losing both fires its
 * OFFSCREEN event once. It is never collidable and cannot act.
 */
package com.lorvolia.thelastinvader.enemy;

import android.util.Log;

import com.lorvolia.thelastinvader.GameCamera;
import com.lorvolia.thelastinvader.GameManager;
import com.lorvolia.thelastinvader.Polygon;
import com.lorvolia.thelastinvader.event.Event;

/**
 * Row of slave enemies that slides from side to side.
 */

public class SlidingEnemy extends CpEnemy {
    private final int dirLeft = 0;
    private final int dirRight = 1;
	private final float maxSpeed=0.2f;
	private final float accel = 0.002f;
	private final int turnInterval = 190;
	
	private int turnTimer = turnInterval;
	private int direction = 0;
	
	boolean collided=false;
	boolean hasCollided=false;
	
	public SlidingEnemy(int typeId, String name) {
		super(typeId, name);
		setHp(1000);
	}	
	
	@Override
	public boolean canAct() {
		return false;
	}
	
	@Override
	void onTick(GameCamera cam, float timeScale) {
		velocity[2]=-0.5f;
		
		// The turn timer drops by 1 per tick regardless of timeScale.
		turnTimer--;
			
		switch (direction)
		{
			case dirLeft:
				if(velocity[0]>-maxSpeed){
					velocity[0]-=accel;
				}
				// Both the timer and crossing the limit are needed to turn. Until the limit is
				// crossed, the row keeps sliding at up to maxSpeed.
				if((turnTimer<0)&&(posX<oldPos[0])){
					turnTimer=turnInterval;
					direction=dirRight;
				}
				break;
			case dirRight:
				if(velocity[0]<maxSpeed){
					velocity[0]+=accel;
				}
				if((turnTimer<0)&&(posX>newPos[0])){
					turnTimer=turnInterval;
					direction=dirLeft;
				}
				break;
		}				
	}
	
	@Override
	public boolean isVisibleTo(GameCamera cam) 
	{			
		// collided holds the parent's own visibility, and hasCollided remembers that it was seen
		// at least once.
		collided = super.isVisibleTo(cam);
		if(collided) {
			hasCollided=true; 
			return true;
		}
		
		//test slave visibility. give the parent its visibility if any slaves are visible
		for(int i=0;i<children.size();i++){
			MovingMapObject slave = (MovingMapObject)children.get(i);
			if(slave.function == 3 && slave.isVisibleTo(cam)) return true;
		}
		
		// Without a first sighting no event fires. After running, the event is removed so it fires
		// once.
		if(hasCollided){
			Log.i(" EnemyEventTypes", "event SLAVES OFFSCREEN");
						
			if(eventMap!=null)
			{
				Event event = (Event)eventMap.get(DespawnCondition.OFFSCREEN);
				if(event!=null)
				{
					Log.i(" EnemyEventTypes","OFFSCREEN EVENT: "+event.getType());
					event.run(GameManager.getInstance());
					eventMap.remove(DespawnCondition.OFFSCREEN);
				}
			}
			
		}
		return false;
	}
	
	@Override		
	public void onPositionChanged(float[]oldPos,float[]newPos) 
	{
		super.onPositionChanged(oldPos, newPos);
		
		//take physical screen limit into account
		float excess = ((Polygon)polygons.get(0)).getWidth()/2f;
		
		// With a polygon 40 wide, each X limit moves 20 inward.
		this.oldPos[0] += excess;
		this.newPos[0] -= excess;
	}		

	@Override
	public boolean isCollidable() {
		return false;
	}

}
