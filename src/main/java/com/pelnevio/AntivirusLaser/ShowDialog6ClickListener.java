/*
 * Dialog button handler that closes the clicked dialog and then asks the activity to show managed
 * dialog 6.
 */
package com.pelnevio.AntivirusLaser;

import android.content.DialogInterface;

class ShowDialog6ClickListener implements DialogInterface.OnClickListener
{
	final AntivirusLaser activity;


	ShowDialog6ClickListener(AntivirusLaser mainActivity)
	{
		activity = mainActivity;
	}


	@Override
	public void onClick(DialogInterface dialog, int whichButton)
	{
		dialog.dismiss();
		activity.showDialog(6);
	}
}
