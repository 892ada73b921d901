/*
 * A stationary enemy with 60 hit points that ignores type 5 hits and passes all other hits to
 * CpEnemy.
 */
package com.lorvolia.thelastinvader.enemy;

public class StillEnemy extends CpEnemy {
    public StillEnemy(int id, String name) {
        super(id, name);
        this.setMoveMode(MovementPattern.STILL);
        setHp(60);
    }
    @Override
    public void hit(float damage, int type) {
        if (type != 5) {
            super.hit(damage, type);
        }
    }
}
