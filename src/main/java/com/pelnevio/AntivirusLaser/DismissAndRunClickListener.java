/*
 * Dialog button handler that closes whichever dialog sent the click and restarts play; unlike the
 * view-based variant, it keeps no dialog of its own.
 */
package com.pelnevio.AntivirusLaser;

import android.content.DialogInterface;

/**
 * Dismisses the dialog and starts a new game
 */
class DismissAndRunClickListener implements DialogInterface.OnClickListener
{
	final AntivirusLaser activity;


	DismissAndRunClickListener(AntivirusLaser mainActivity)
	{
		activity = mainActivity;
	}


	@Override
	public void onClick(DialogInterface dialog, int which)
	{
		dialog.dismiss();
		activity.newGame();
	}
}
