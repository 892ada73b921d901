/*
 * Enemy that only updates targeting each tick and fires from a pool split into ten slots per shot
 * direction, offset from its position; on kill it notifies its RingEnemy listener if one is set.
 */
package com.lorvolia.thelastinvader.enemy;

import com.lorvolia.thelastinvader.GameCamera;

public class ShotEmitter extends CpEnemy {
    float offsetX = 0, offsetY = 0;
    RingEnemy listener;
    public ShotEmitter(int typeId, String name) {
        super(typeId, name);
        inSight = true;
    }

    @Override
    EnemyBullet acquireFromPool(float angle, float defaultSpeed, int shotDirection) {
        // Shots take the parent's z velocity when there is a parent, else defaultSpeed; e.g.
        // shotDirection 2 searches slots 20 to 29.
        float shotSpeed = (parent != null)? parent.velocity[2] : defaultSpeed;
        int firstSlot = shotDirection * 10;
        for (int i = firstSlot; i < firstSlot + 10; i++) {
            EnemyBullet shot = pool.get(i);
            // State 201 marks a free slot; if none of the ten is free, no shot is fired and null is
            // returned.
            if (shot.state == 201) {
                shot.launch(angle, posX + offsetX, posY + depthOffset, posZ + offsetY, shotSpeed);
                return shot;
            }
        }
        return null;
    }

    public void setListener(RingEnemy e) {
        listener = e;
    }

    @Override
    void onTick(GameCamera camera, float delta) {
        updateTargeting(delta);
    }

    public void setOffset(float x, float y) {
        offsetX = x;
        offsetY = y;
    }

    @Override
    public void kill(int type) {
        super.kill(type);
        if (listener != null) listener.onChildFinished(this);
    }
}
