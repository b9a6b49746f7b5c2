/*
 * Opens a market details page whenever the watched view is clicked, by starting a VIEW intent from
 * the activity handed to the constructor.
 */
package com.pelnevio.AntivirusLaser;

import android.content.Intent;
import android.net.Uri;
import android.view.View;

class BannerClickListener implements View.OnClickListener
{
	final AntivirusLaser activity;


	BannerClickListener(AntivirusLaser mainActivity)
	{
		activity = mainActivity;
	}


	@Override
	public void onClick(View v)
	{
		// Opens the Pro version's store listing.
		activity.startActivity(new Intent(Intent.ACTION_VIEW,
			Uri.parse("market://details?id=com.pelnevio.AntivirusLaser.Pro")));
	}
}
