/*
 * View click handler that opens an app store page for a fixed package, closes its dialog and
 * starts a new game.
 */
package com.pelnevio.AntivirusLaser;

import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.view.View;

class OpenMarketClickListener implements View.OnClickListener
{
	final AntivirusLaser activity;

	private final Dialog dialog;


	OpenMarketClickListener(AntivirusLaser mainActivity, Dialog dialogArg)
	{
		activity = mainActivity;
		dialog = dialogArg;
	}


	@Override
	public void onClick(View v)
	{
		// startActivity returns without waiting, so the dismiss and the new game still run right
		// after the store page is launched.
		activity.startActivity(new Intent(Intent.ACTION_VIEW,
			Uri.parse("market://details?id=com.pelnevio.AntivirusLaser.Pro")));
		dialog.dismiss();
		activity.newGame();
	}
}
