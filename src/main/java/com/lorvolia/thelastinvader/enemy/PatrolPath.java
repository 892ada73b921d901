/*
 * Builds a patrol route at height 150 on placement. The route alternates between the left and
 * right x edges, inset by half the first polygon's width, at the placement z. It ends on the right
 * edge, 1000 further along z.
 */
package com.lorvolia.thelastinvader.enemy;

import com.lorvolia.thelastinvader.Point2;

import java.util.ArrayList;

public class PatrolPath extends PathFollower {

    public PatrolPath(int enemy,String string) {
        super(enemy, string);
        }

    @Override
    public void onPositionChanged(float[] oldPos,float[] newPos){
        super.onPositionChanged(oldPos,newPos);

        waypoints=new ArrayList<>();

        // The inset keeps the route half a polygon width inside each x bound.
        float inset=polygons.get(0).getWidth()/2;
        float top=this.newPos[1];

        float bottom= this.oldPos[1];
        float leftX= this.oldPos[0]+inset;
        float rightX=this.newPos[0]-inset;
        float pathY=150;


        // zig-zag between both edges, then leave far ahead
        waypoints.add(new Point2(leftX,pathY,posZ));
        waypoints.add(new Point2(rightX,pathY,posZ));
        waypoints.add(new Point2(rightX,pathY,posZ));
        waypoints.add(new Point2(leftX,pathY,posZ));
        waypoints.add(new Point2(rightX,pathY,posZ));
        waypoints.add(new Point2(leftX,pathY,posZ));
        waypoints.add(new Point2(rightX,pathY,posZ));
        waypoints.add(new Point2(leftX,pathY,posZ));
        waypoints.add(new Point2(rightX,pathY,posZ+1000));

        
        // Each placement restarts the route from the first waypoint.
        waypointIndex=0;
        }


}
