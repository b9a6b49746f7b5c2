/*
 * Image source for HTML help text that returns the help drawable for every image tag, whatever
 * source is requested.
 */
package com.pelnevio.AntivirusLaser;

import android.graphics.drawable.Drawable;
import android.text.Html;

class HelpImageGetter implements Html.ImageGetter
{
	final AntivirusLaser activity;


	HelpImageGetter(AntivirusLaser mainActivity)
	{
		activity = mainActivity;
	}


	@Override
	public Drawable getDrawable(String source)
	{
		Drawable drawable = activity.getResources().getDrawable(R.drawable.help);
		// Html draws nothing without bounds; here they match the image's natural size.
		drawable.setBounds(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
		return drawable;
	}
}
