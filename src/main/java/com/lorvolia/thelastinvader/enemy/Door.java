package com.lorvolia.thelastinvader.enemy;

import android.util.Log;

import com.lorvolia.thelastinvader.GameCamera;
import com.lorvolia.thelastinvader.GameLogic;
import com.lorvolia.thelastinvader.GameManager;
import com.lorvolia.thelastinvader.SoundId;

import java.util.ArrayList;

/**
 * A door - black rectangle that slides open
 */
public class Door extends CpEnemy{
	/**
	 * state: 0 closed, 1 sliding open, 2 open. State 2 does nothing.
	 */
	private int state;
	float[] savedDirection = new float[3];
	float[] savedPosition = new float[3];
	float closedY =0;
	float slideSign =0;
	float openSpeed=60f;
	boolean slidesUp = false;
	float openTimer = 0;			
	boolean armed = true;
	float gapSize = 0;
	float randomRange = 0;
	
	public Door(int typeId, String name)
	{
		super(typeId, name);
		state=0;
		collisionMode= CullMode.ALWAYS_OUT;
		symmetric = true;
		hidden=true;
	}	
	
	@Override
	public void collideWith(Bullet weapon) 
	{
		super.collideWith(weapon);
		Log.i(" Door","Damage: "+objectName+", " + state+", type="+typeId);
		
		// Types 257 and 259 open only when hit, and only while progress is below zero. Other
		// types open by distance in onTick.
		if (state == 0 && (typeId==257 || typeId==259)){
			if(progress<0)
			{
				randomizeOffset();
			}
		}
	}

	@Override
	void onTick(GameCamera cam, float timeScale) 
	{			

		if(registered){
			// While registered, the door is added to the effects list every tick, even when
			// frozen. randomizeOffset clears registered.
			GameLogic.effects[GameLogic.effectCount++] = this;				
		}
		
		if(frozen) return;
		
		switch (state){
		// Other types open once disarmed, or once the camera is within closedY of the door on Z.
		case 0:
			
			//group offsets at a set distance 
			if((typeId!=257 && typeId!=259)&&(!armed
					||(cam.eyePosition[2]-closedY<posZ)
			)){
				randomizeOffset();
			}
			break;
			
		case 1:  //open state. open, then move to 2 ie wait
			// Only one axis moves, so this sum is the distance slid from the closed position.
			float delta = Math.abs(pos[2]-savedPosition[2]+(pos[0]-savedPosition[0])+(pos[1]-savedPosition[1]));
			
			// With no prevPos[1] motion, collision drops once delta passes 0.7*|slideSign|, which is
			// 63 for a slideSign of 90 or -90.
			if(prevPos[1]==0 && delta>0.7*Math.abs(slideSign)) collisionMode=CullMode.ALWAYS_OUT;
			
			if(prevPos[1]!=0) rotatePolygons(posX, posZ, prevPos[1]*timeScale);
			
			if(typeId==259) 
			{
				// Type 259 counts openTimer down by distance slid, not by time. At zero it stops
				// moving and returns to state 0 without sliding back.
				openTimer -= delta;
				if(openTimer<=0) 
				{
					prevPos[2]=0;
					prevPos[1]=0;
					prevPos[0]=0;
					state=0;
					GameManager.soundEngine.stopSound(SoundId.DOOR, slot);
				}
			}else
			{
			
				// Snap the moving axis to exactly slideSign from the saved position, checking X,
				// then Z, then Y, so overshoot from the last step is removed.
				if(Math.abs(delta) >= Math.abs(slideSign))
				{
					state=2;
					
					if(prevPos[0]!=0)
					{
						prevPos[0]=0;
						pos[0]=savedPosition[0]+slideSign;
					}else if(prevPos[2]!=0)
					{
						prevPos[2]=0;
						pos[2]=savedPosition[2]+slideSign;
					}else
					{
						prevPos[1]=0;
						pos[1]=savedPosition[1]+slideSign;
					}
					GameManager.soundEngine.stopSound(SoundId.DOOR, slot);
					notifyChildren();
				}
			}
			break;
		
		case 2:
			
			break;
		}
	}
	
	void randomizeOffset(){
		
		// Restores the direction saved in onPositionChanged. prevPos was zeroed there, so the door
		// stays shut until this call.
		slot = GameManager.soundEngine.playSoundFull(spawnEffect);
		state=1;

		prevPos[0]=savedDirection[0];
		prevPos[1]=savedDirection[1];
		prevPos[2]=savedDirection[2];
		registered=false;			
		
		//sync other doors on plate if one is hit
		if(children!=null)	
		{
			// Unfreeze children of the same type so doors on one plate open together.
			for(MovingMapObject child:(ArrayList<MovingMapObject>)children)
			{
				if(child.typeId==typeId) child.frozen=false;
			}
		}
		
		if(typeId==259)
		{
			openTimer=openSpeed;
		}else if(deathHooks!=null)
		{
			for(int i=0;i<deathHooks.size();i++)
			{
				((Upgrade)deathHooks.get(i)).onHitAt(posX, posY, posZ);
			}
		}		
	}
	
	@Override		
	public void onPositionChanged(float[]oldPos,float[]newPos) 
	{
		super.onPositionChanged(oldPos, newPos);		
		// slideSign is 90 if any direction component is positive, else -90. Its magnitude is the
		// slide distance.
		slideSign= (prevPos[2]>0 || prevPos[0]>0 || prevPos[1]>0)?90f:-90f;
		
		// slidesUp doors start displaced by slideSign on Z and slide back the other way.
		if(slidesUp)
		{
			//one type slides 'up', so angle of poly and saved states change			
			pos[2]+=slideSign;						
			slideSign=-slideSign;		
			prevPos[2]=-prevPos[2];
		}				
				
		savedDirection[0]=prevPos[0];
		savedDirection[1]=prevPos[1];
		savedDirection[2]=prevPos[2];
		
		savedPosition[0]=pos[0];
		savedPosition[1]=pos[1];
		savedPosition[2]=pos[2];
		
		//reduce polysize to help make the gaps		
		bounds[0].x-=gapSize;
		bounds[1].x+=gapSize;
		
		prevPos[0]=0;
		prevPos[1]=0;
		prevPos[2]=0;				
		
		// closedY, the opening distance, is half the height plus a random 0 to randomRange/2.
		closedY = (float) (randomRange*0.5*Math.random());
		closedY += 0.5f*getHeight();
		
		if(children!=null)
		{
			for(MovingMapObject child:(ArrayList<MovingMapObject>)children)
			{
				child.setActive(false);
			}
		}
		
		// progress starts at 1, so collideWith cannot open type 259 until it has fallen below
		// zero.
		if(typeId==259) progress=1f;
	}
	
	@Override
	public void handleDeathMode(int deathMode) 
	{
		// Disarming and unfreezing makes the distance-opened types open on their next tick in
		// state 0.
		armed = false;
		frozen=false;
	}
	

}
