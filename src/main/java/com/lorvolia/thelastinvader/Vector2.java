/*
 * Mutable 2D vector: perpendicular returns a new vector turned a quarter turn, (dx, dy) to (dy,
 * -dx), and normalize scales in place, leaving a zero vector unchanged.
 */
package com.lorvolia.thelastinvader;

public class Vector2 {
   public float dx;
   public float dy;

   public Vector2(float dx, float dy) {
      this.dx = dx;
      this.dy = dy;
   }

   public Vector2 perpendicular() {
      return new Vector2(this.dy, -this.dx);
   }

   public void normalize() {
      float magSq = this.dx * this.dx + this.dy * this.dy;
      float len = (float) Math.sqrt(magSq);
      if (len == 0.0F) {
         return;
      }
      this.dx /= len;
      this.dy /= len;
   }
}
