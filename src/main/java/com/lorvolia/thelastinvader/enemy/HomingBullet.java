/*
 * Grows and then steers across X towards the ship. Each tick multiplies the renderer scale by 1.02
 * until it reaches 1.7, which takes about 33 ticks from the 0.9 start. After that, while the ship
 * is ahead on Z, the X velocity changes by 0.04 per tick up to moveScale and flips direction
 * whenever turnTimer runs out. Once the ship is behind, the X velocity decays by 0.99 per tick.
 */
package com.lorvolia.thelastinvader.enemy;

import com.lorvolia.thelastinvader.GameCamera;
import com.lorvolia.thelastinvader.GameManager;
import com.lorvolia.thelastinvader.renderer.ObjectRenderer;

/**
 * Bullet-like enemy that looks for you horizontally
 */
public class HomingBullet extends EnemyBullet {
	float moveScale=1f;
	float turnTimer=0;
	private int direction;
	float startScale=1f;
	
	public HomingBullet(int spawnMapType, String debugName) 
	{
		super(spawnMapType, debugName);		
		angle=750f;
		// The first sweep direction is random.
		direction=(Math.random()>0.5?0:1);
		setStartScale(0.9f);
	}
	
	void setStartScale(float scale)
	{
		startScale=scale;
	}
	
	@Override
	public void addRenderer(ObjectRenderer r)
	{
		super.addRenderer(r);
		// The factory adds the first renderer after construction, so the start scale is applied here.
		if(renderer==r) renderer.scale=startScale;
	}
	
	@Override
	void onTick(GameCamera cam, float timeScale) 
	{			
		if(renderer.scale<1.7f) 
		{
			scaleCore(1.02f);
		}else
		{
			//seek.
			if(GameManager.ship.posZ>posZ)
			{	
				turnTimer-=timeScale;
				
				switch (direction){
				case 0:
					if(velocity[0]> - moveScale) velocity[0] -= 0.04f;
					
					if(turnTimer<0) 
					{
						direction=1;
						// After turning right, it holds 120 units if the ship lies that way, or
						// only 20 so it turns back soon.
						if(GameManager.ship.posX>posX)
						{
							turnTimer=120;
						}else
						{
							turnTimer=20;
						}
					}
					break;
				case 1:
					
					if(velocity[0]<moveScale) velocity[0] += 0.04f;
					
					if(turnTimer<0) 
					{
						direction=0;
						if(GameManager.ship.posX < posX)
						{
							turnTimer=120;
						}else
						{
							turnTimer=20;
						}
					}
					break;
				}
				
			}else
			{
				//decelerate over time
				velocity[0]*=0.99f;
			}
		}
	}			
}
