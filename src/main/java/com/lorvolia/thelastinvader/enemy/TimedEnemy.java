package com.lorvolia.thelastinvader.enemy;

public class TimedEnemy extends MovingMapObject {

	public TimedEnemy(int typeId, String obName) {
		super(typeId, obName);
	}
	
	public void handleDeathMode(int behaviour){
		super.handleDeathMode(behaviour);
		// state becomes 201 after the base deactivation, whatever the behaviour.
		state=201;
	}
}
