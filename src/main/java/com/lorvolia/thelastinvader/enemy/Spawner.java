/*
 * Drives a master's spawning: updateSlaves counts a timer down and, when it runs out, claims a
 * free function-6 slave through findFreeSlave and brings it into play. With a template (a
 * function-7 slave), it resets the template and plays a sound, waits waitTime, then fades the
 * slave in over createTime before enabling it; without one, it enables the slave at once.
 * releaseSlave must run for each slave first, since it sets count and template. finishSpawn lowers
 * count and can kill the master when count reaches zero.
 */
package com.lorvolia.thelastinvader.enemy;

import com.lorvolia.thelastinvader.BlendMode;
import com.lorvolia.thelastinvader.GameCamera;
import com.lorvolia.thelastinvader.GameManager;
import com.lorvolia.thelastinvader.SoundId;

import java.util.EnumSet;
import java.util.Iterator;
import java.util.Set;

public class Spawner extends MasterBehaviour {
	
	MovingMapObject spawned;
	MovingMapObject template;

	/**
	 * Delay before the first spawn
	 */
	float interval=160;
	
	boolean killWhenDone=false;
	float initialInterval=200;
	float startInterval=initialInterval;
	/**
	 * Field initialisers run in order, so timer starts at 160 and startInterval at 200. The first
	 * spawn waits interval, and later spawns wait startInterval.
	 */
	float timer=interval;
	float waitTime=20;
	float createTime=30;
	/**
	 * This is the alpha gain per unit of elapsed, so a fade takes createTime units, 30 by default.
	 */
	float createRate=1f/createTime;	
	boolean reuseSlaves=false;
	SpawnMode spawnMode=SpawnMode.INTERVAL;
	SpawnState state=SpawnState.WAITING;	
	float[] offset={0,0,0};
	float stagger=0;

	public Spawner(CpEnemy me) {
		super(me);
	}

	static SpawnMode findSpawnMode(String label){
		Set<SpawnMode> set = EnumSet.allOf(SpawnMode.class);
		for (Iterator<SpawnMode> i = set.iterator(); i.hasNext();) {
			 SpawnMode behaviour = (SpawnMode) i.next();
			if(behaviour.toString().equals(label)) return behaviour;
		}
		// An unknown label yields null. If setSpawnMode stores it, it matches neither mode, so
		// WAITING never spawns.
		return null;
	}
	
	private void moveSlave(float x, float y, float z){
		spawned.moveTo(x, y, z);
	}
	
	private void attachSlave(MovingMapObject slave){
		spawned=slave;
		slave.disabled=true;
		slave.onLoad();	
		
		float x,y,z;
		if(template!=null){
			x=template.posX;
			y=template.posY;
			z=template.posZ;
			// Only the z part of offset is applied.
			z+=offset[2];
		}else{
			x=master.posX;
			y=master.posY;
			z=master.posZ;
			z+=offset[2];
		}
		this.moveSlave(x, y, z);
		if(spawned.children!=null){
			for(int i=0; i< spawned.children.size();i++ ){
				MovingMapObject child = spawned.children.get(i);
				child.disabled=true;
				child.onLoad();
				child.moveTo(spawned.posX, spawned.posY, spawned.posZ);
			}
		}
	}
	
	public void setStartInterval(float start){
		this.startInterval=start;
	}

	
	@Override
	public void updateSlaves(float elapsed, GameCamera cam) {
		// The timer counts down in every state. In WAITING with no free slave, it stays negative
		// and the spawn is retried on the next call.
		timer-=elapsed;
		switch(state){
		case WAITING:
			if(timer<0){//Time to create
				if(spawnMode==SpawnMode.INTERVAL||(spawnMode==SpawnMode.INTERVAL_ONCE_MASTER_CANCREATE&&master.canTargetOther(cam))){
					if(!findFreeSlave()){ return;}
					if (template != null) {
						// If the template is still enabled, nothing advances on this call and the
						// check runs again next time.
						if (template.disabled) {// Becomes visible
							timer = waitTime;
							state = SpawnState.CREATING1;
							template.resetState();

							GameManager.soundEngine.playSound(SoundId.CREATOR);
							return;
						}
					} else {// No template to copy spawn from simple enemies
						spawned.resetState();
						finishSpawn();
						if (count > 0) {
							state = SpawnState.WAITING;
						} else {
							state = SpawnState.FINISHED;
						}
					}
				}
			}
			break;
		case CREATING1:
			if (timer < 0) {
				if (!spawned.disabled) {
					state = SpawnState.FINISHED;
					return;
				}
				spawned.renderer.alphaValue = 0;// Transparent
				// The slave's own blend mode is saved only once, so CREATING2 can restore it after
				// the fade.
				if (spawned.blendMode == null) {
					spawned.blendMode = spawned.renderer.blendMode;
				}
				spawned.renderer.blendMode = BlendMode.BLENDMODE_BLEND_NO_DEPTHMASK;
				timer = createTime;
				state = SpawnState.CREATING2;
				this.spawned.resetState();
			}
			break;
		case CREATING2:
			spawned.renderer.alphaValue += createRate * elapsed;
			if (spawned.renderer.alphaValue >= 1) {
				spawned.renderer.alphaValue = 1;
				spawned.renderer.blendMode = spawned.blendMode;
				finishSpawn();
				template.markSurfaceReady();
				if(count>0){
					state=SpawnState.WAITING;
				}else{
					state=SpawnState.FINISHED;
				}
			}
			break;
		default:
			break;
		}
	}

	@Override
	public void onSlaveAdded(MovingMapObject slave){
	}
	

	public void setOffset(float[] offset) {
		this.offset=offset;
	}
	
	@Override
	public void checkSlaves(){
		super.checkSlaves();
		// With stagger s, function-6 slaves are placed at x offsets 0, s, 2s and so on from the
		// master, each delayed by the same amount, then enabled and reset. children must be
		// non-null here.
		if(stagger!=0){
			int count=0;
			for(int i=0; i< master.children.size();i++ ){
				MovingMapObject slave = master.children.get(i);
				if(slave.function==6){
						float offset = stagger*count;
						slave.moveTo(master.posX+offset, master.posY, master.posZ);
						slave.setDelay(offset);
						slave.disabled=false;
						slave.resetState();
						count++;
					}
			}
		}
	}

	public void setSpawnMode(String spawnMode2Str) {
		this.spawnMode=findSpawnMode(spawnMode2Str);
	}
	
	public void setStagger(float stagger){
		this.stagger=stagger;
	}
	
	@Override
	public void releaseSlave(MovingMapObject slave){
		// Slave type 6: enemy slave, 7: spawn template
		if(slave.function==6){
			slave.updateChildren();			
			((CpEnemy)slave).setActivationCondition(ActivationCondition.KILL_ME_IF_STILL_SLAVED);
			count++;
		}
		else if(slave.function==7){
			template=slave;
			template.state=201;
		}

	}
	
	public void setKillWhenDone(boolean b){
		killWhenDone=b;
	}
	
	public void setInterval(float interval){
		this.interval=interval;
		// This also resets the timer, so the next spawn waits the full new interval.
		this.timer=this.interval;
	}
	
	
	public void setReuseSlaves(boolean reuse){
		this.reuseSlaves=reuse;	
	}	


	/**
	 * First looks for disabled type-6 slaves in state 201. With reuse on, it also takes any
	 * type-6 slave whose children are all dead or none active.
	 */
	boolean findFreeSlave(){
		for(int i=0; i< master.children.size();i++ ){
			MovingMapObject slave = master.children.get(i);
			if(slave.disabled){
				if(slave.function==6){
					if(slave.state==201){
						attachSlave(slave);
						return true;
					}
				}
					
			}
		}
		if(reuseSlaves){
			for(int i=0; i< master.children.size();i++ ){
				MovingMapObject slave = master.children.get(i);
				if(slave.function==6){
					// The reuse pass ignores disabled and state, so it can claim a slave that is
					// currently enabled.
					if(slave.allChildrenDead()||!slave.anyChildActive()){
						attachSlave(slave);
						return true;
					}
				}
			}
		}
		return false;
	}
	void finishSpawn() {
		timer = this.startInterval;
		// With reuseSlaves set, count never drops, so killWhenDone never fires.
		if(!reuseSlaves)count--;
		spawned.disabled = false;
		spawned = null;
		if (count == 0&&killWhenDone) {
			master.kill(2);
			deactivate();
			master.hasBehavior=false;
		} 
	}
}
