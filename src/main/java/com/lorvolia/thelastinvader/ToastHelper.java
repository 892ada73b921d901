package com.lorvolia.thelastinvader;

import android.app.Activity;
import android.widget.Toast;

/**
 * Short messages to the player from the game threads. The toast is made and shown on the UI thread
 * of the activity that TheLastInvader hands to AlertDialogHelper.setActivity.
 */
public class ToastHelper {

    public static void show(final String message, final ToastDuration duration) {
        final Activity activity = AlertDialogHelper.activity;
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(activity, message, duration.length).show();
            }
        });
    }
}
