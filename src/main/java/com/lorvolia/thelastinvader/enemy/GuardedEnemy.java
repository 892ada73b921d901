package com.lorvolia.thelastinvader.enemy;

import com.lorvolia.thelastinvader.GameCamera;

public class GuardedEnemy extends CpEnemy{
	/**
	 * The child that this enemy culls and queues in its place; set by attachChild.
	 */
	MovingMapObject attached;
	boolean removed = false;

	public GuardedEnemy(int textureId, String objectName) {
		super(textureId, objectName);
	}

	

	@Override
	public void cullAndQueue(float gameNoPause, GameCamera g){
		this.visible = this.isVisibleTo(g);
		
		if(!visible){
			return;
		}
		
		
		// Only the attached object is culled and queued, and only while this enemy is visible,
		// active and not removed.
		if(!this.removed && this.active){
			attached.cullAndQueue(gameNoPause, g);
		}
		
	}
	
	@Override
	public void attachChild(MovingMapObject child){
		super.attachChild(child);
		attached = child;
	}
	
	@Override
	public void enqueue(){
		// never queued itself
	}
}
