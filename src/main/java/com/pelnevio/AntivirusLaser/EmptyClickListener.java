/*
 * Dialog button handler that ignores the click; its activity reference is never used.
 */
package com.pelnevio.AntivirusLaser;

import android.content.DialogInterface;

class EmptyClickListener implements DialogInterface.OnClickListener
{
	final AntivirusLaser activity;


	EmptyClickListener(AntivirusLaser context)
	{
		activity = context;
	}


	@Override
	public void onClick(DialogInterface dialog, int which) { }
}
