/*
 * Enemy that follows a fixed zig-zag path of waypoints and tilts with its velocity on each tick.
 * onPositionChanged rebuilds the waypoint list from the new bounds and resets the index, so every
 * position change restarts the path at its first waypoint.
 */
package com.lorvolia.thelastinvader.enemy;

import com.lorvolia.thelastinvader.GameCamera;
import com.lorvolia.thelastinvader.Point2;
import com.lorvolia.thelastinvader.Polygon;

import java.util.ArrayList;

public class FormationEnemy extends PathFollower {
    public FormationEnemy(int typeId, String resourceName) {
        super(typeId, resourceName);
    }

    @Override
    void onTick(GameCamera camera, float origin) {
        super.onTick(camera, origin);
        // The first and third pos entries follow velocity each tick. For example, a z velocity of
        // 2 gives pos[0] = -20, and an x velocity of 3 gives pos[2] = 15.
        this.pos[0] = (-this.velocity[2]) * 10.0f;
        this.pos[2] = this.velocity[0] * 5.0f;
    }

    @Override
    public void onPositionChanged(float[] oldPos, float[] newPos) {
        super.onPositionChanged(oldPos, newPos);
        this.waypoints = new ArrayList<>();
        // Half the first polygon's width insets each waypoint, so the model stays inside the
        // bounds at both ends of a sweep.
        float margin = ((Polygon) this.polygons.get(0)).getWidth() / 2.0f;
        float bottom = this.newPos[1];
        float top = this.oldPos[1];
        // The first five waypoints alternate between the inset left and right edges at height 150.
        // The last one also moves 1000 further in z, so the enemy leaves after its sweeps.
        this.waypoints.add(new Point2(this.oldPos[0] + margin, 150.0f, this.posZ));
        this.waypoints.add(new Point2(this.newPos[0] - margin, 150.0f, this.posZ));
        this.waypoints.add(new Point2(this.oldPos[0] + margin, 150.0f, this.posZ));
        this.waypoints.add(new Point2(this.newPos[0] - margin, 150.0f, this.posZ));
        this.waypoints.add(new Point2(this.oldPos[0] + margin, 150.0f, this.posZ));
        this.waypoints.add(new Point2(this.newPos[0] - margin, 150.0f, this.posZ + 1000.0f));
        this.waypointIndex = 0;
    }
}
