/*
 * View click handler that finishes the activity; this is the view-based counterpart of the dialog
 * exit handler.
 */
package com.pelnevio.AntivirusLaser;

import android.view.View;

class ExitViewClickListener implements View.OnClickListener
{
	final AntivirusLaser activity;


	ExitViewClickListener(AntivirusLaser mainActivity)
	{
		activity = mainActivity;
	}


	@Override
	public void onClick(View view)
	{
		activity.finish();
	}
}
