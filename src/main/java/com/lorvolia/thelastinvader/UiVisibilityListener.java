/*
 * Listens for system UI visibility changes and, whenever the fullscreen flag is no longer set,
 * calls updateSystemUi(false) on the TheLastInvader instance it was given.
 */
package com.lorvolia.thelastinvader;

import android.view.View;

class UiVisibilityListener implements View.OnSystemUiVisibilityChangeListener {
   final TheLastInvader invader;
   
   UiVisibilityListener(final TheLastInvader invader) {
      this.invader = invader;
   }
   
   @Override
   public void onSystemUiVisibilityChange(int visibility) {
      // fullscreen flag was cleared
      if ((visibility & View.SYSTEM_UI_FLAG_FULLSCREEN) == 0) {
         this.invader.updateSystemUi(false);
      }
   }
}
