package com.lorvolia.thelastinvader.enemy;

import com.lorvolia.thelastinvader.GameCamera;

public class PatrolEnemy extends CpEnemy {
   int state = 0;
   float speedUp = 1.1F;
   float speedDown = 0.91F;
   float stateTimer;

   public PatrolEnemy(int var1, String var2) {
      super(var1, var2);
      // The first idle period lasts between 30 and 60 time units.
      this.stateTimer = this.randomDuration();
      this.tiltFactor = 1.0F;
   }

   private float randomDuration() {
      return (float)(Math.random() * 30.0 + 30.0);
   }

   @Override
   void onTick(GameCamera var1, float var2) {
      this.stateTimer -= var2;
      float var3;
      boolean var4;
      boolean var5;
      switch(this.state) {
      case 0:
         // A hit ends the idle wait early.
         if (this.stateTimer < 0.0F || this.delay > 0.0F) {
            var5 = false;
            var4 = var5;
            if ((double)(float)Math.random() < 0.5) {
               var4 = true;
            }

            // Moves right when at or past oldPos, or on a coin flip while still left of
            // newPos. Otherwise it moves left.
            if (this.posX <= this.oldPos[0] || var4 && this.posX < this.newPos[0]) {
               var5 = true;
            }

            if (var5) {
               this.velocity[0] = 1.0F;
            } else {
               this.velocity[0] = -1.0F;
            }

            this.state = 1;
         }
         break;
      case 1:
         // Starting from 1, a factor of 1.1 per tick passes 3 after 12 ticks, reaching about 3.14.
         if (Math.abs(this.velocity[0]) > 3.0F) {
            this.state = 2;
            this.stateTimer = 39.0F;
         } else {
            var3 = this.velocity[0];
            this.velocity[0] = var3 * this.speedUp;
         }
         break;
      case 2:
         // Decay by 0.91 per tick takes about 37 ticks to drop below 0.1, unless the 39-unit timer
         // runs out first.
         if (this.stateTimer < 0.0F || Math.abs(this.velocity[0]) < 0.1F) {
            this.velocity[0] = 0.0F;
            this.state = 0;
            this.stateTimer = this.randomDuration();
         } else {
            var3 = this.velocity[0];
            this.velocity[0] = var3 * this.speedDown;
         }
      }

      var3 = this.tiltFactor;
      // The constructor sets 1.0, so there is no tilt unless tiltFactor is raised elsewhere.
      if ((double)var3 > 1.0) {
         this.pos[2] = this.velocity[0] * var3;
      }

      this.tryFire(var2);
      this.updateCloakTimer(var2);
   }

   @Override
   public void onPositionChanged(float[] var1, float[] var2) {
      super.onPositionChanged(var1, var2);
      // Each end of the patrol range moves inward by twice the width. A width of 20 narrows it by
      // 40 on each side.
      float var3 = this.getWidth() * 2.0F;
      float[] var4 = this.oldPos;
      var4[0] += var3;
      var4 = this.newPos;
      var4[0] -= var3;
   }

   @Override
   public boolean collides(MapObject var1) {
      // Only in range and uncloaked can this enemy collide.
      return this.isInRange() && this.isUncloaked() ? super.collides(var1) : false;
   }
}
