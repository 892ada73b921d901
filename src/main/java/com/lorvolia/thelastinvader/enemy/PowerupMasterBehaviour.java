/*
 * Keeps a master enemy untargetable, with collisionMode ALWAYS_OUT, until its counted sub-function
 * 2 slaves are destroyed, then opens it to damage. The constructor closes it off, and checkSlaves
 * hides it from inSight while saving the previous value. onSlaveDestroyed restores targeting,
 * collision mode and the saved inSight once count reaches zero. advance sends timed damage to the
 * slaves while count is positive and to the master once it is not.
 */
package com.lorvolia.thelastinvader.enemy;

import android.util.Log;

public class PowerupMasterBehaviour extends MasterBehaviour2 {
	
	/**
	 * Holds master.inSight as it was at the last checkSlaves call, so it can be restored when the
	 * last slave dies.
	 */
	private boolean savedCollidable;

	/**
     * Behaviour for an enemy whose master can only be damaged
     * once all of its sub-function 2 slaves are destroyed.
     */
	
	public PowerupMasterBehaviour(CpEnemy controlledObject) {
		
        super(controlledObject);
        
        this.master.canTarget = false;
        
        this.master.collisionMode = CullMode.ALWAYS_OUT;
	}
	
	@Override
	public void advance(float eventDurationInSeconds, int killAdjustment) {
		
        Log.i("CpMasterBehaviourMultiPart", "powerupDamage: " + eventDurationInSeconds);
		
		//Damage slaves while any remain
		if (this.count > 0) {
			
	        for (int i=0; i<this.master.children.size(); i++) {
	
	            MovingMapObject subObject = (MovingMapObject) this.master.children.get(i);
	
	            if (subObject.visible && subObject.state == 0) {
	            	
	                int subFunction = subObject.function;
	
	                if (subFunction == 0 || subFunction == 2 || subFunction == 4) {
	
	                	subObject.hit(eventDurationInSeconds, killAdjustment);
	                    
	                    Log.i("CpMasterBehaviourMultiPart", "Damaged:" + subObject.objectName + ", " + subObject.state + ", " + subObject.progress + ", " + subObject.visible + ", mSubObjectFunction=" + subObject.function);
	                    
	                    if (subObject.state != 0) {
	
	                    	this.onSlaveDestroyed(subObject);
	                    }
	                }
	            }
	        }
		}
		
		//Damage master once no slaves remain
		if (this.count <= 0) {
			
			// The count test is separate rather than an else branch, so the master can take damage
			// on the same call in which its last slave dies.
			if (this.master.canAct()) {
				
				this.master.hit(eventDurationInSeconds, killAdjustment);
		        this.refreshChildren();
		        
		        //Deactivate if destroyed
		        if (this.master.state != 0) {
		        	
		            this.deactivate();
		        }
			}
		}
	}
	
	@Override
	public void checkSlaves() {
    	
    	super.checkSlaves();
    	
    	this.savedCollidable = this.master.inSight;
        this.master.inSight = false;
    }
	
	@Override
	void onSlaveDestroyed(MovingMapObject childObject) {
    	
    	Log.i("CpMasterBehaviourMultiPart", "Slave dies, " + this.count + ", " + childObject.function);
        // Only sub-function 2 lowers count here. This override replaces MasterBehaviour2's
        // version, so reaching zero makes the master vulnerable rather than killing it.
        if (childObject.function == 2) {

            this.count--;

            if (this.count == 0) {
            	
            	Log.i("CpMasterBehaviourMultiPart", "ALL SLAVES DEAD " + this.count);

                this.master.canTarget = true;
                this.master.collisionMode = CullMode.ALWAYS_IN;

                //Restore the saved inSight state
                if (this.savedCollidable) {

                	this.master.inSight = true;
                }
            }
        }
    }
}
