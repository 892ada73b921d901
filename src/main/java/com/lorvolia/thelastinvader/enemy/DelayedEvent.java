package com.lorvolia.thelastinvader.enemy;

public class DelayedEvent extends Upgrade{
	
	public DelayedEvent(int textureId, String objectName) {
		super(textureId, objectName);
	}
	
	@Override
	public boolean isRepeatable(){
		return true;
	}
	
	int ticksPerUnit = 3;
	int maxDelay = 40;
	
	@Override
	public long getCooldown(final PlayerShip curLevel){
		final int frameLevel = curLevel.getStat(this.typeId);
		
		// Example: cooldownMs 10 and stat level 5 give 10 + 5 x 3 = 25; a stat level of 20 gives
		// 70, capped to 40.
		long delay = this.cooldownMs + (frameLevel * ticksPerUnit);
		
		delay = delay > maxDelay ? maxDelay : delay;
		
		return delay;
	}
}
