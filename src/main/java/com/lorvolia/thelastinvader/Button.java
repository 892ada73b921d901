/*
 * Makes a TextObject clickable: hit tests fail while it is hidden, and a press plays the button
 * sound before calling setZoomStep(false).
 */
package com.lorvolia.thelastinvader;

public class Button extends TextObject {
   
   public Button(float x, float y, float width, float height) {
      super(x, y, width, height);
   }

   public boolean hitTest(float x, float y, float width, float height) {
      return hitTestWithOffset(x, y, width, height, 0.0F, 0.0F);
   }
   
   public boolean hitTestWithOffset(float x, float y, float width, float height, float xOffset, float yOffset) {
      if (!this.visible) {
         return false;
      }
      return super.hitTest(x, y, width, height, xOffset, yOffset);
   }
   
   public boolean isEnabled(){
      return this.visible;
   }
   
   /**
    * Swaps the selected texture between indices 0 and 1: a currentIndex of 0 selects 1, and 1
    * selects 0.
    */
   public void resetProgress() {
      selectTexture2(1 - this.currentIndex);
   }
   
   public void press() {
      GameManager.soundEngine.playSound(SoundId.BUTTONPUSH);
      setZoomStep(false);
   }
}
