/*
 * Dismiss callback that removes managed dialog 2 from the activity, so it is rebuilt the next time
 * it is shown.
 */
package com.pelnevio.AntivirusLaser;

import android.app.AlertDialog;
import android.content.DialogInterface;

class Dialog2DismissListener implements DialogInterface.OnDismissListener
{
	final AntivirusLaser activity;

	private final AlertDialog dialog;


	Dialog2DismissListener(AntivirusLaser mainActivity, AlertDialog dialogArg)
	{
		activity = mainActivity;
		dialog = dialogArg;
	}


	@Override
	public void onDismiss(DialogInterface iface)
	{
		// Only the exact dialog object captured at construction triggers the removal.
		if (iface == dialog)
			activity.removeDialog(2);
	}
}
