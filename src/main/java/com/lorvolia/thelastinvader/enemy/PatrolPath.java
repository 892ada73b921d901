package com.lorvolia.thelastinvader.enemy;

import com.lorvolia.thelastinvader.Point2;
import com.lorvolia.thelastinvader.Polygon;

import java.util.ArrayList;

public class PatrolPath extends PathFollower {

    public PatrolPath(int enemy,String string) {
        super(enemy, string);
        }

    @Override
    public void onPositionChanged(float[] oldPos,float[] newPos){
        super.onPositionChanged(oldPos,newPos);

        waypoints=new ArrayList<>();

        // Inset by half the first polygon's width so the edges of the path stay inside the x
        // bounds.
        float offset=((Polygon) polygons.get(0)).getWidth()/2;
        float top=this.newPos[1];

        float offset2= this.oldPos[1];
        float offset3= this.oldPos[0]+offset;
        float offset4=this.newPos[0]-offset;
        // PathFollower steers only on x and z, so this middle value plays no part in steering.
        float offset5=150;


        // zig-zag between both edges, then leave far ahead
        waypoints.add(new Point2(offset3,offset5,posZ));
        waypoints.add(new Point2(offset4,offset5,posZ));
        // A repeated point is reached at once and costs one extra tick.
        waypoints.add(new Point2(offset4,offset5,posZ));
        waypoints.add(new Point2(offset3,offset5,posZ));
        waypoints.add(new Point2(offset4,offset5,posZ));
        waypoints.add(new Point2(offset3,offset5,posZ));
        waypoints.add(new Point2(offset4,offset5,posZ));
        waypoints.add(new Point2(offset3,offset5,posZ));
        // Last waypoint lies 1000 ahead; PathFollower never advances past the final one.
        waypoints.add(new Point2(offset4,offset5,posZ+1000));

        
        // The path is rebuilt and restarted on every position change.
        waypointIndex=0;
        }


}
