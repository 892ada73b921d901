/*
 * Lock-on enemy. setPolygons picks as target the polygon whose first point has the greatest y,
 * keeping the earlier one on a tie. While the enemy is visible, not disabled, not yet locked and
 * the ship is alive, cullAndQueue checks whether the target contains the ship's first polygon. If
 * it does, the enemy locks once, starts centring the camera on the ship and attaches itself to the
 * ship. It is drawn every time it is visible.
 */
package com.lorvolia.thelastinvader.enemy;

import com.lorvolia.thelastinvader.GameCamera;
import com.lorvolia.thelastinvader.GameManager;
import com.lorvolia.thelastinvader.Polygon;

import java.util.ArrayList;

public class TargetingEnemy extends MovingMapObject{
	Polygon target;

	boolean locked=false;

	public TargetingEnemy(int typeId, String obName) {
		super(typeId, obName);
	}
	
	boolean hasVisibleTarget(){
		if(target.containsPolygon(GameManager.ship.polygons.get(0)))
				return true;
		return false;
	}
	
	public void cullAndQueue(float dTime,GameCamera cam){
		visible=isVisibleTo(cam);
		if(!visible)
			return;
		if(!disabled && !locked && GameManager.ship.isAlive()){
			if(hasVisibleTarget()){
				locked=true;
				GameManager.getInstance().startCentreOnShip();
				GameManager.ship.attachedSprite=this;
			}
		}
		enqueue();
	}
	
	public void setPolygons(ArrayList polys){
		super.setPolygons(polys);
		target=polygons.get(0);
		for(Polygon p:polygons){
			if(p.getPoint(0).y>target.getPoint(0).y)
				target=p;
		}
	}
}
