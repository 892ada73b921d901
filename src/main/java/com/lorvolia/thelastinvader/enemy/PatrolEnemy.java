/*
 * Enemy that patrols sideways in a three-state cycle: it idles until a 30–60 timer runs out or
 * delay is positive, then speeds up by 10% per tick from 1 until past 3. It then slows by 9% per
 * tick until below 0.1 or a 39 timer expires. Its direction keeps it between oldPos[0] and
 * newPos[0], which onPositionChanged pulls in, and each tick also runs the firing and cloak
 * timers.
 */
package com.lorvolia.thelastinvader.enemy;

import com.lorvolia.thelastinvader.GameCamera;

public class PatrolEnemy extends CpEnemy {
   int state = 0;
   float speedUp = 1.1F;
   float speedDown = 0.91F;
   float stateTimer;

   public PatrolEnemy(int id, String name) {
      super(id, name);
      this.stateTimer = this.randomDuration();
      this.tiltFactor = 1.0F;
   }

   private float randomDuration() {
      return (float)(Math.random() * 30.0 + 30.0);
   }

   @Override
   void onTick(GameCamera camera, float delta) {
      this.stateTimer -= delta;
      boolean coinFlip;
      boolean moveRight;
      switch(this.state) {
      case 0:
         if (this.stateTimer < 0.0F || this.delay > 0.0F) {
            moveRight = false;
            coinFlip = moveRight;
            if ((float)Math.random() < 0.5) {
               coinFlip = true;
            }

            // Moves right when at or past oldPos, or on a coin flip while still left of
            // newPos. Otherwise it moves left.
            if (this.posX <= this.oldPos[0] || coinFlip && this.posX < this.newPos[0]) {
               moveRight = true;
            }

            if (moveRight) {
               this.velocity[0] = 1.0F;
            } else {
               this.velocity[0] = -1.0F;
            }

            this.state = 1;
         }
         break;
      case 1:
         // From 1 it takes twelve multiplications by 1.1 (about 3.14) to pass 3.
         if (Math.abs(this.velocity[0]) > 3.0F) {
            this.state = 2;
            this.stateTimer = 39.0F;
         } else {
            this.velocity[0] *= this.speedUp;
         }
         break;
      case 2:
         if (this.stateTimer < 0.0F || Math.abs(this.velocity[0]) < 0.1F) {
            this.velocity[0] = 0.0F;
            this.state = 0;
            this.stateTimer = this.randomDuration();
         } else {
            // At 0.91 per tick, 3.14 falls below 0.1 after 37 ticks.
            this.velocity[0] *= this.speedDown;
         }
      }

      // The constructor sets tiltFactor to 1, so pos[2] follows the velocity only once tiltFactor
      // is raised above 1.
      if (this.tiltFactor > 1.0) {
         this.pos[2] = this.velocity[0] * this.tiltFactor;
      }

      this.tryFire(delta);
      this.updateCloakTimer(delta);
   }

   /**
    * Pulls both patrol limits in by twice the width: width 20 with limits 0 and 500 gives 40 and
    * 460.
    */
   @Override
   public void onPositionChanged(float[] topLeft, float[] bottomRight) {
      super.onPositionChanged(topLeft, bottomRight);
      float inset = this.getWidth() * 2.0F;
      this.oldPos[0] += inset;
      this.newPos[0] -= inset;
   }

   /**
    * Hits count only while in range and uncloaked.
    */
   @Override
   public boolean collides(MapObject other) {
      return this.isInRange() && this.isUncloaked() ? super.collides(other) : false;
   }
}
