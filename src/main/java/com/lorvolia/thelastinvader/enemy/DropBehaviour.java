/*
 * Drops an object far down along z each time it leaves view after being visible. checkCameraDepth
 * records the position in tmp, and cullAndQueue moves the object to that point shifted by
 * fallSteps times fallSpeed, then refreshes its render matrices.
 */
package com.lorvolia.thelastinvader.enemy;

import com.lorvolia.thelastinvader.GameCamera;
import com.lorvolia.thelastinvader.GameManager;

public class DropBehaviour extends MapObject {

	boolean falling;
	float fallSpeed;
	long fallSteps;
	public DropBehaviour(int typeId, String label) {
		super(typeId, label);
		fallSpeed=-2000f;
		fallSteps=0;
		falling=false;
	}
	
	@Override
	public void cullAndQueue(float elapsed, GameCamera cam){
		super.cullAndQueue(elapsed, cam);
		if(visible){
			falling=true;
		}else{
			if(falling){
				fallSteps++;
				// The shift grows with each drop: -2000 the first time, -4000 the second.
				moveTo(tmp[0], tmp[1], tmp[2]+fallSteps*fallSpeed);
				falling=false;
				sweepStep=0;
				renderer.updateMatrices(posX, posY, posZ, this.pos);
			}
		}
	}


	@Override
	public void checkCameraDepth(GameManager game, int levelId){
		tmp[0]=posX; tmp[1]=posY; tmp[2]=posZ;
	}
}
