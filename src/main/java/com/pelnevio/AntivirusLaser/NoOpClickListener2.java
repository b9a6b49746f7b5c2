/*
 * Dialog button handler with an empty click body; the activity passed to it is stored but never
 * used.
 */
package com.pelnevio.AntivirusLaser;

import android.content.DialogInterface;

class NoOpClickListener2 implements DialogInterface.OnClickListener
{
	final AntivirusLaser activity;


	NoOpClickListener2(AntivirusLaser mainActivity)
	{
		activity = mainActivity;
	}


	@Override
	public void onClick(DialogInterface dialog, int whichButton) { }
}
