/*
 * Maps a numeric type code to one of six master behaviours, each built around the given enemy,
 * then records the code on the result through setIndex. Codes 0 to 5 give MasterBehaviour,
 * MasterBehaviour2, MultiPartBehaviour, Spawner, PowerupMasterBehaviour and
 * SubPartMasterBehaviour, in that order.
 */
package com.lorvolia.thelastinvader.enemy;

public class BehaviourFactory {
	
	public static MasterBehaviour create(int type, CpEnemy controlledObject) {
		
		MasterBehaviour behaviour = null;
		
        switch(type) {

            case 0:
                behaviour = new MasterBehaviour(controlledObject);
                break;
            case 1:
                behaviour = new MasterBehaviour2(controlledObject);
                break;
            case 2:
                behaviour = new MultiPartBehaviour(controlledObject);
                break;
            case 3:
                behaviour = new Spawner(controlledObject);
                break;
            case 4:
                behaviour = new PowerupMasterBehaviour(controlledObject);
                break;
            case 5:
            	behaviour = new SubPartMasterBehaviour(controlledObject);
                break;
        }

        behaviour.setIndex(type);
        
        return behaviour;
	}
}
