/*
 * Wraps a CpEnemy master and forwards collision, hit and kill calls to it. It also acts on the
 * master's children list as its slaves: it carries disabled ones along with the master's step,
 * resets them, starts their fall or marks them ready. deactivate clears master.hasBehavior; kill
 * always calls it, and update calls it only once the master's state is nonzero. Spawner overrides
 * the slave hooks.
 */
package com.lorvolia.thelastinvader.enemy;

import android.util.Log;

import com.lorvolia.thelastinvader.GameCamera;

public class MasterBehaviour {

	
	CpEnemy master;
	int index;
	int count=0;
	
	boolean active=false;
	
	public MasterBehaviour(CpEnemy b) {
		master=b;
	}

	public void update(){
		master.onCollide();
		if(master.state!=0){
			deactivate();
		}
	}
	
	public void advance(float elapsed, int level){
		master.hit(elapsed, level);
	}
	
	public void updateSlaves(float elapsed, GameCamera cam){
		// Needs children to be non-null, as does tickSlaves.
		for(int i=0; i< master.children.size();i++ ){
			MovingMapObject slave = master.children.get(i);
			if(slave.disabled){
				// Disabled slaves follow the master's last step, so they keep their place relative
				// to it until they are enabled.
				slave.translate(master.stepX, master.stepY, master.stepZ);
			}
		}
	}
	
	public void kill(int type){
		Log.i(" CpMasterBehaviourBase", "kill("+type+")"+master.label);
		master.kill(type);
		deactivate();
	}
	
	public void onSlaveAdded(MovingMapObject slave){}
	
	public void setActive(boolean b){
		active=b;
	}
	
	/**
	 * Checks that the master has slaves
	 */
	public void checkSlaves(){
		// This only logs; nothing is changed and callers carry on.
		if(master.children==null||master.children.size()==0){//Master has no slaves
			Log.e(" CpMasterBehaviourBase", "Master: "+master.objectName+","+master.typeId+", has no slaves, "+master.label);
		}
	}
	
	public void setIndex(int i){
		index=i;
	}
	
	public void releaseSlave(MovingMapObject slave){
		// Slave type 6: enemy slave
		if(slave.function==6){
			slave.markSurfaceReady();
		}
		slave.setActivationCondition(ActivationCondition.KILL_ME_IF_STILL_SLAVED);
	}
	
	public void deactivateSlaves(){
		if(master.children==null) return;
		for(int i=0; i< master.children.size();i++ ){
			MovingMapObject slave = master.children.get(i);
			slave.markSurfaceReady();
		}
	}
	
	public void tickSlaves(){
		// Each child is cast to CpEnemy, so a child of any other class throws ClassCastException.
		for(int i=0; i< master.children.size();i++ ){
			((CpEnemy)master.children.get(i)).startFall();
		}
	}
	
	public void deactivate(){
		master.hasBehavior=false;
	}
	
	public void resetSlaves(){
		if(master.children==null) return;
		for(int i=0; i< master.children.size();i++ ){
			MovingMapObject slave = master.children.get(i);
			slave.resetState();
		}
	}
}
