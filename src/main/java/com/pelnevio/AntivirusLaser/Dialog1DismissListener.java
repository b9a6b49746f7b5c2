/*
 * Dismiss callback that makes the activity forget managed dialog 1, so the next showDialog(1)
 * creates it again through onCreateDialog.
 */
package com.pelnevio.AntivirusLaser;

import android.app.Dialog;
import android.content.DialogInterface;

/**
 * Removes dialog 1 from the activity
 * once it has been dismissed
 */
class Dialog1DismissListener implements DialogInterface.OnDismissListener
{
	final AntivirusLaser activity;

	private final Dialog dialog;


	Dialog1DismissListener(AntivirusLaser mainActivity, Dialog dialogArg)
	{
		activity = mainActivity;
		dialog = dialogArg;
	}


	@Override
	public void onDismiss(DialogInterface iface)
	{
		// The check is by identity, so a dismiss from any other dialog passed here leaves dialog 1
		// registered.
		if (iface == dialog)
			activity.removeDialog(1);
	}
}
