/*
 * Receives a dialog's result: 0 for Yes, 1 for No or cancel.
 */
package com.lorvolia.thelastinvader;

public interface ResultCallback
{
	public void onResult(int result);
}
