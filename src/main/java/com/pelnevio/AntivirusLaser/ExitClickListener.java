package com.pelnevio.AntivirusLaser;

import android.content.DialogInterface;

/**
 * Dialog button handler that finishes the activity whichever button was pressed, ending the
 * current screen.
 */
class ExitClickListener implements DialogInterface.OnClickListener
{
	final AntivirusLaser activity;


	ExitClickListener(AntivirusLaser mainActivity)
	{
		activity = mainActivity;
	}


	@Override
	public void onClick(DialogInterface dialog, int which)
	{
		activity.finish();
	}
}
