/*
 * Dismiss callback that clears the activity's record of managed dialog 8, so its contents are
 * built anew each time.
 */
package com.pelnevio.AntivirusLaser;

import android.app.AlertDialog;
import android.content.DialogInterface;

/**
 * Removes dialog 8 from the activity
 * once it has been dismissed
 */
class Dialog8DismissListener implements DialogInterface.OnDismissListener
{
	final AntivirusLaser activity;

	private final AlertDialog dialog;


	Dialog8DismissListener(AntivirusLaser mainActivity, AlertDialog dialogArg)
	{
		activity = mainActivity;
		dialog = dialogArg;
	}


	@Override
	public void onDismiss(DialogInterface iface)
	{
		// The identity test keeps a dismiss from an unrelated dialog from removing dialog 8.
		if (iface == dialog)
			activity.removeDialog(8);
	}
}
