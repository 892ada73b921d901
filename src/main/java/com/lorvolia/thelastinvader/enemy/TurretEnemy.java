/*
 * Path-following enemy with 40 hp that tilts with its velocity and now and then fires one bullet
 * in a random direction. It fires once more when killed. Its waypoints sweep across at height 150,
 * step forward and back in z, then go to x 0 and leave 1000 further in z.
 */
package com.lorvolia.thelastinvader.enemy;

import com.lorvolia.thelastinvader.GameCamera;
import com.lorvolia.thelastinvader.Point2;
import com.lorvolia.thelastinvader.Polygon;

import java.util.ArrayList;

public class TurretEnemy extends PathFollower {
    public TurretEnemy(int typeId, String resourceName) {
        super(typeId, resourceName);
        setHp(40);
        this.fireMode = 3;
    }

    @Override
    void onTick(GameCamera camera, float origin) {
        if (origin != 0.0f) {
            super.onTick(camera, origin);
            this.pos[0] = (-this.velocity[2]) * 20.0f;
            this.pos[2] = this.velocity[0] * 10.0f;
            // shotTimer drops by 1 per tick whatever the delta. Once it is negative, each tick has
            // a 2% chance to fire, and firing resets it to 90.
            this.shotTimer -= 1.0f;
            if (this.shotTimer < 0.0f && Math.random() < 0.02d) {
                randomizeOffset();
                this.shotTimer = 90.0f;
            }
        }
    }

    void randomizeOffset() {
        // The bullet angle is uniform over 0–360 degrees. If the pool returns null, no bullet is
        // fired and the velocity overrides are skipped.
        MovingMapObject bullet = acquireFromPool((float) (Math.random() * 360.0d), this.velocity[2], this.fireMode);
        if (bullet != null) {
            bullet.velocity[0] = 0.0f;
            bullet.velocity[2] = 0.2f;
        }
    }

    @Override
    public void onPositionChanged(float[] oldPos, float[] newPos) {
        super.onPositionChanged(oldPos, newPos);
        this.waypoints = new ArrayList<>();
        float margin = ((Polygon) this.polygons.get(0)).getWidth() / 2.0f;
        this.waypoints.add(new Point2(this.oldPos[0] + margin, 150.0f, this.posZ));
        this.waypoints.add(new Point2(this.newPos[0] - margin, 150.0f, this.posZ));
        this.waypoints.add(new Point2(this.oldPos[0] + margin, 150.0f, this.posZ + 50.0f));
        this.waypoints.add(new Point2(this.oldPos[0] + margin, 150.0f, this.posZ - 100.0f));
        this.waypoints.add(new Point2(this.newPos[0] - margin, 150.0f, this.posZ - 100.0f));
        this.waypoints.add(new Point2(0.0f, 150.0f, this.posZ + 1000.0f));
        this.waypointIndex = 0;
    }

    @Override
    public void kill(int owner) {
        // Fires a final shot before the base kill runs.
        randomizeOffset();
        super.kill(owner);
    }
}
