/*
 * Dialog button handler that saves the pending sound choice and applies it to the running game.
 */
package com.pelnevio.AntivirusLaser;

import android.content.DialogInterface;

class SaveSoundPrefListener implements DialogInterface.OnClickListener
{
	final AntivirusLaser activity;


	SaveSoundPrefListener(AntivirusLaser mainActivity)
	{
		activity = mainActivity;
	}


	@Override
	public void onClick(DialogInterface dialog, int which)
	{
		// useSound holds the checkbox state left by SoundChoiceListener; commit writes it to
		// storage synchronously.
		activity.prefs.edit().putBoolean("useSound", activity.useSound).commit();
		activity.game.soundEnabled = activity.useSound;
	}
}
