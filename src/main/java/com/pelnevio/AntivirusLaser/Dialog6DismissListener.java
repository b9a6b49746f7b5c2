/*
 * Dismiss callback that removes managed dialog 6 from the activity once that dialog closes, so it
 * is recreated on next use.
 */
package com.pelnevio.AntivirusLaser;

import android.app.Dialog;
import android.content.DialogInterface;

class Dialog6DismissListener implements DialogInterface.OnDismissListener
{
	final AntivirusLaser activity;

	private final Dialog dialog;


	Dialog6DismissListener(AntivirusLaser mainActivity, Dialog dialogArg)
	{
		activity = mainActivity;
		dialog = dialogArg;
	}


	@Override
	public void onDismiss(DialogInterface iface)
	{
		// Removal happens only for the dialog stored here.
		if (iface == dialog)
			activity.removeDialog(6);
	}
}
