/*
 * Dialog button handler that only closes the clicked dialog; the stored activity is never read.
 */
package com.pelnevio.AntivirusLaser;

import android.content.DialogInterface;

class DismissClickListener implements DialogInterface.OnClickListener
{
	final AntivirusLaser activity;


	DismissClickListener(AntivirusLaser mainActivity)
	{
		activity = mainActivity;
	}


	@Override
	public void onClick(DialogInterface dialog, int whichButton)
	{
		dialog.dismiss();
	}
}
