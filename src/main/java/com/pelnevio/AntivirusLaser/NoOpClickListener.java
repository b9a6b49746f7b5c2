/*
 * Dialog button handler that does nothing on click; its activity field is set but never read.
 */
package com.pelnevio.AntivirusLaser;

import android.content.DialogInterface;

class NoOpClickListener implements DialogInterface.OnClickListener
{
	final AntivirusLaser activity;


	NoOpClickListener(AntivirusLaser mainActivity)
	{
		activity = mainActivity;
	}


	@Override
	public void onClick(DialogInterface dialog, int which) { }
}
