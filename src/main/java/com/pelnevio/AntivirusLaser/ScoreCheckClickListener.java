/*
 * Dialog button handler that runs the same score test as the view-based level check: it dismisses
 * the clicked dialog, then shows dialog 8 or dialog 6.
 */
package com.pelnevio.AntivirusLaser;

import android.content.DialogInterface;

class ScoreCheckClickListener implements DialogInterface.OnClickListener
{
	final AntivirusLaser activity;


	ScoreCheckClickListener(AntivirusLaser mainActivity)
	{
		activity = mainActivity;
	}


	@Override
	public void onClick(DialogInterface dialog, int which)
	{
		dialog.dismiss();
		// The tests run in order: 255, then 256, then levels up to 100. Levels 101 to 254 and
		// levels above 256 always reach dialog 6.
		if (activity.game.level==255 && activity.game.score < activity.prefs.getInt("lv255HighScore", 0))
			activity.showDialog(8);
		else if (activity.game.level==256 && activity.game.score < activity.prefs.getInt("lv256HighScore", 0))
			activity.showDialog(8);
		else if (activity.game.level<=100 && activity.game.score < activity.prefs.getInt("lv100HighScore", 0))
			activity.showDialog(8);
		else
			activity.showDialog(6);
	}
}
