/*
 * Sends the enemy further along z each time it leaves view after having been seen. The move is
 * relative to tmp and grows with dropCount: −2000, then −4000, and so on.
 */
package com.lorvolia.thelastinvader.enemy;

import com.lorvolia.thelastinvader.GameCamera;

public class DelayedDropper extends CpEnemy{

	float dropDistance=-2000;
	long dropCount=0;
	boolean pending=false;
	
	public DelayedDropper(int typeId, String obName) {
		super(typeId, obName);
	}
	
	public void cullAndQueue(float dTime,GameCamera cam){
		super.cullAndQueue(dTime,cam);
		// Setting pending while visible means the move happens once, on the first pass after the
		// enemy leaves view.
		if(visible)
			pending=true;
		else if(pending){
			dropCount++;
			moveTo(tmp[0],tmp[1],tmp[2]+(dropCount*dropDistance));
			pending=false;
		}
	}
}
