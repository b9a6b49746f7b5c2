/*
 * View click handler that closes the dialog holding the clicked view and then starts a new game.
 */
package com.pelnevio.AntivirusLaser;

import android.app.Dialog;
import android.view.View;

class DismissAndContinueClickListener implements View.OnClickListener
{
	final AntivirusLaser activity;

	/**
	 * The dialog is passed in because a view click carries no dialog reference.
	 */
	private final Dialog dialog;


	DismissAndContinueClickListener(AntivirusLaser mainActivity, Dialog dialogArg)
	{
		activity = mainActivity;
		dialog = dialogArg;
	}


	@Override
	public void onClick(View view)
	{
		dialog.dismiss();
		activity.newGame();
	}
}
