/*
 * Dismiss callback that removes managed dialog 7 from the activity, so the next request creates it
 * from scratch.
 */
package com.pelnevio.AntivirusLaser;

import android.app.AlertDialog;
import android.content.DialogInterface;

class Dialog7DismissListener implements DialogInterface.OnDismissListener
{
	final AntivirusLaser activity;

	private final AlertDialog dialog;


	Dialog7DismissListener(AntivirusLaser mainActivity, AlertDialog dialogArg)
	{
		activity = mainActivity;
		dialog = dialogArg;
	}


	@Override
	public void onDismiss(DialogInterface iface)
	{
		// Only the captured dialog counts; other dismissals have no effect.
		if (iface == dialog) {
			activity.removeDialog(7);
		}
	}
}
