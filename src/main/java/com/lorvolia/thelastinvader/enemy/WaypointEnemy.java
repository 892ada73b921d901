package com.lorvolia.thelastinvader.enemy;

import com.lorvolia.thelastinvader.GameCamera;
import com.lorvolia.thelastinvader.Point2;

import java.util.ArrayList;

public class WaypointEnemy extends PathFollower{
	
	public WaypointEnemy(int textureId, String objectName) {
		super(textureId, objectName);
		
		speed = cruiseSpeed;
		fireMode = 2;
		collisionMode = CullMode.CHECKY;
	}
	
	final protected float cruiseSpeed = 2.2f;
	
	
	int turnTimer = -1;
	
	@Override
	void onTick(GameCamera g, float gameNoPause){
		
		// Once every waypoint has been passed, the enemy keeps flying straight along z at its
		// current speed.
		if(waypointIndex==waypoints.size()){
			// keep flying forward

				velocity[1]=  0;
				velocity[2]=  speed;
			
			return;
		}
		
		Point2 goal = (Point2) waypoints.get(waypointIndex);
		
		float dy = goal.y - posY;
		float dz = goal.z - posZ;
		
		float speedLimit = 10;
		
		float actualDistance = (float) Math.sqrt(dy*dy + dz*dz);
		
		
		// Within 10 units the index advances, but this tick still steers toward the goal just
		// reached.
		if(actualDistance < speedLimit){
			waypointIndex += 1;
		}
		
		dy/=actualDistance;
		dz/=actualDistance;
		
		velocity[1]=  dy*speed;
		velocity[2]=  dz*speed;
		
		// Heading in degrees of the new velocity, in 0 to 360 like pos[0]; pos[0] turns toward it
		// at 1 degree per unit of frame time.
		float goalX = (float) Math.toDegrees(Math.atan2(velocity[1], velocity[2]));
		if(goalX < 0) goalX += 360;
		
		float targetDelta = 1;
		
		// Turns the shorter way round: with heading 350 and pos[0] 10 the gap is 340, so pos[0]
		// decreases and wraps to the top.
		if(goalX > pos[0]){
			if((goalX - pos[0]) > 180){
				pos[0] -= targetDelta*gameNoPause;
			}
			else{
				pos[0] += targetDelta*gameNoPause;
			}
		}
		else if(goalX < pos[0]){
			if((pos[0] - goalX) > 180){
				pos[0] += targetDelta*gameNoPause;
			}
			else{
				pos[0] -= targetDelta*gameNoPause;
			}
		}
		
		
		// Keeps pos[0] within 0 to 360.
		if(pos[0] > 360){
			pos[0]-=360;
		}
		if(pos[0] <0){
			pos[0]+=360;
		}
		
		
		
		// Above 145 a shot is picked: 20% angle 0, 64% angle 180 (0.8 x 0.8), and 16% no shot,
		// retried next tick.
		if(posY > 145){
			if(turnTimer < 0){
				
				// fire one way 20% of the time, otherwise most likely the other way
				if(Math.random() < 0.20){
					acquireFromPool(0, velocity[2], fireMode);
				}
				else if(Math.random() < 0.80){
					acquireFromPool(180, velocity[2], fireMode);
				}
				else{
					return;
				}
				
				// set new timer until next shot left or right
				turnTimer = 150;
			}
			else{
				// Int compound assignment truncates, so 150 - 0.5 gives 149.
				turnTimer -= gameNoPause;
			}
		}
	
		
	}

	@Override
	public void onPositionChanged(float[] prev, float[] cur){
		super.onPositionChanged(prev, cur);
		
		// Waypoints are rebuilt on every placement, 200 and 400 ahead in z at height 150.
		waypoints = new ArrayList<Point2>();
		
		waypoints.add(new Point2(posX, 150, posZ + 200));
		
		waypoints.add(new Point2(posX, 150, posZ + 400));
		
		waypointIndex = 0;
		
		
	}

	@Override
	public void moveTo(float cx, float cy, float cz) {
		super.moveTo(cx, cy, cz);
		
		
	}

}
