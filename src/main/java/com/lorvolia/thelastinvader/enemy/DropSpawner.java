/*
 * On each bullet hit, it sets the bullet to state 1 with countdown 8 and calls hit. While
 * dropsEnabled is false, it also moves a pooled object from acquireFromPool(90,0,0), if one was
 * given, to the bullet's position.
 */
package com.lorvolia.thelastinvader.enemy;

public class DropSpawner extends CpEnemy {

	boolean dropsEnabled = false;

	public DropSpawner(int typeId, String obName) {
		super(typeId, obName);
	}
	
	public void collideWith(Bullet bullet){
		bullet.state=1;
		bullet.countdown=8;
		hit(bullet.spawnX,0);
		if(!dropsEnabled){
			MapObject ob=acquireFromPool(90,0,0);
			if(ob!=null)
				ob.moveTo(bullet.posX,bullet.posY,bullet.posZ);
		}
	}
}
