/*
 * Builds and shows a Yes/No dialog when run; AlertDialogHelper.show posts it to the activity's UI
 * thread. Both buttons report to the same listener, whose onClick tells them apart by button.
 */
package com.lorvolia.thelastinvader;

import android.app.AlertDialog;

class ShowDialogRunnable implements Runnable 
{
	final AlertDialogHelper owner;
	final AlertDialog.Builder builder;
	final String message;
	final AlertDialogHelper listener;
	final String title;

	ShowDialogRunnable(AlertDialogHelper owner, AlertDialog.Builder builder, String message, AlertDialogHelper listener, String title)
	{
		this.owner = owner;
		this.builder = builder;
		this.message = message;
		this.listener = listener;
		this.title = title;
	}

	@Override
	public void run()
	{
		builder
			.setMessage(message)
			.setPositiveButton("Yes", listener)
			.setNegativeButton("No", listener)
			.setTitle(title)
			.show();
	}
}
