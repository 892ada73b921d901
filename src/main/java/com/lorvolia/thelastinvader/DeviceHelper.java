/*
 * Static device services for the game: vibration gated by a saved preference, and opening links
 * through the activity. init must run before any other method, since vibrate, openUrl and
 * toggleVibration use the vibrator, activity and preferences it stores.
 */
package com.lorvolia.thelastinvader;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Vibrator;

import com.lorvolia.thelastinvader.mapload.SaveManager;

public class DeviceHelper {
   public static boolean vibrationEnabled;
   
   private static SaveManager prefs;
   private static Activity activity;

   static boolean hasVibrator;
   static Vibrator vibrator;
   
   /**
    * Does nothing while vibration is off; ms is the duration handed to the system vibrator.
    */
   public static void vibrate(long ms) {
      if (vibrationEnabled) {
         vibrator.vibrate(ms);
      }
   }
   
   public static void init(Context c, Activity a, SaveManager preferences){
      // init vibrator
      vibrator = (Vibrator)c.getSystemService(Context.VIBRATOR_SERVICE);
   
      prefs = preferences;
      
      hasVibrator = vibrator.hasVibrator();
      // Vibration starts off on devices without a vibrator, whatever the saved preference says.
      vibrationEnabled = hasVibrator && prefs.isVibrateEnabled();
      activity = a;
   }
   
   public static void openUrl(String url) {
      Intent openURL = new Intent(android.content.Intent.ACTION_VIEW);
      openURL.setData(Uri.parse(url));
      activity.startActivity(openURL);
   }
   
   /** Returns whether the device supports vibration */
   public static boolean isVibratorAvailable() {
      return hasVibrator;
   }
   
   /** Toggles vibrations and persists the new vibrations state */
   public static void toggleVibration() {
      vibrationEnabled = !vibrationEnabled;
      
      prefs.setVibrateEnabled(vibrationEnabled);
   }
}
