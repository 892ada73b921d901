package com.lorvolia.thelastinvader.enemy;

public class TimedEnemy extends MovingMapObject {

	public TimedEnemy(int typeId, String obName) {
		super(typeId, obName);
	}
	
	public void deactivate(int behaviour){
		super.deactivate(behaviour);
		// activeState becomes 201 after the base deactivation, whatever the behaviour.
		activeState=201;
	}
}
