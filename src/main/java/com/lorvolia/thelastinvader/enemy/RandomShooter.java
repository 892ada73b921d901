/*
 * Enemy with 80 hit points: once shotTimer drops below zero, each tick has fireChance odds of
 * calling acquireFromPool with pos[1], the Z velocity and fireMode, and that resets the timer to
 * fireInterval.
 */
package com.lorvolia.thelastinvader.enemy;

import com.lorvolia.thelastinvader.GameCamera;

public class RandomShooter extends CpEnemy {
   public RandomShooter(int id, String name) {
      super(id, name);
      this.setHp(80);
   }

   @Override
   void onTick(GameCamera camera, float delta) {
      this.shotTimer -= delta;
      if (this.shotTimer < 0.0F && Math.random() < this.fireChance) {
         this.acquireFromPool(this.pos[1], this.velocity[2], this.fireMode);
         this.shotTimer = this.fireInterval;
      }

   }
}
