/*
 * Shows a Yes/No dialog on the UI thread of a shared static activity and reports the choice to a
 * ResultCallback as an int. show stores the callback and posts a ShowDialogRunnable that adds the
 * buttons and shows the dialog. The listener methods here turn button presses and cancels into
 * results.
 */
package com.lorvolia.thelastinvader;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

public class AlertDialogHelper implements DialogInterface.OnClickListener, DialogInterface.OnDismissListener, DialogInterface.OnCancelListener, DialogInterface.OnShowListener 
{
	private final Context context; 
	ResultCallback resultCallback;
	/**
	 * Static and shared by every helper, so setActivity must run before show, which builds and
	 * posts the dialog through it.
	 */
	static Activity activity;

	public AlertDialogHelper(Context context)
	{ 
		this.context = context; 
	}

	public static void setActivity(Activity runningActivity)
	{
		AlertDialogHelper.activity = runningActivity;
	}

	public void show(ResultCallback resultCallback, String title, String message)
	{
		this.resultCallback =  resultCallback;
		AlertDialog.Builder builder = new AlertDialog.Builder(activity);
		builder.setOnCancelListener(this);
		activity.runOnUiThread(new ShowDialogRunnable(this, builder, message, this, title));
	}

	@Override
	public void onCancel(DialogInterface dialog) 
	{
		// Cancelling the dialog reports 1, the same result as No.
		resultCallback.onResult(1);
	}

	@Override
	public void onClick(DialogInterface dialog, int which) 
	{
		switch (which) 
		{
			// Yes gives 0 and No gives 1; any other button reports nothing.
			case DialogInterface.BUTTON_POSITIVE:
				resultCallback.onResult(0);
				break;
	
			case DialogInterface.BUTTON_NEGATIVE:
				resultCallback.onResult(1);
				break;
		}
	}

	@Override
	public void onDismiss(DialogInterface dialog) 
	{
		resultCallback.onResult(1);
	}

	@Override
	public void onShow(DialogInterface dialog) 
	{
	}
}
