/*
 * View click handler that closes its dialog and then picks the next dialog by comparing the
 * current score with the stored best for the level's group.
 */
package com.pelnevio.AntivirusLaser;

import android.app.Dialog;
import android.view.View;

class DismissLevelCheckClickListener implements View.OnClickListener
{
	final AntivirusLaser activity;

	private final Dialog dialog;


	DismissLevelCheckClickListener(AntivirusLaser mainActivity, Dialog dialogArg)
	{
		activity = mainActivity;
		dialog = dialogArg;
	}


	@Override
	public void onClick(View view) {
		dialog.dismiss();
		// A missing stored best reads as 0. For example, at level 40 with score 900 and
		// lv100HighScore 1200, 900 < 1200 shows dialog 8, while a score of 1500 shows dialog 6.
		if (activity.game.level==255 && activity.game.score < activity.prefs.getInt("lv255HighScore", 0))
			activity.showDialog(8);
		else if (activity.game.level==256 && activity.game.score < activity.prefs.getInt("lv256HighScore", 0))
			activity.showDialog(8);
		else if (activity.game.level<=100 && activity.game.score < activity.prefs.getInt("lv100HighScore", 0))
			activity.showDialog(8);
		else
		{
			activity.showDialog(6);
		}
	}
}
