/*
 * Dismiss callback that removes managed dialog 5 from the activity, so showing it later builds a
 * new one.
 */
package com.pelnevio.AntivirusLaser;

import android.app.AlertDialog;
import android.content.DialogInterface;

class Dialog5DismissListener implements DialogInterface.OnDismissListener
{
	final AntivirusLaser activity;

	private final AlertDialog dialog;


	Dialog5DismissListener(AntivirusLaser mainActivity, AlertDialog dialogArg)
	{
		activity = mainActivity;
		dialog = dialogArg;
	}


	@Override
	public void onDismiss(DialogInterface iface)
	{
		// The check is by reference, so other dialogs dismissed through this listener are ignored.
		if (iface == dialog)
			activity.removeDialog(5);
	}
}
