package com.pelnevio.AntivirusLaser;

import android.content.DialogInterface;

class SoundChoiceListener implements DialogInterface.OnMultiChoiceClickListener
{
	final AntivirusLaser activity;


	SoundChoiceListener(AntivirusLaser mainActivity)
	{
		activity = mainActivity;
	}


	@Override
	public void onClick(DialogInterface dialog, int whichButton, boolean isChecked)
	{
		switch (whichButton)
		{
		// Only the first item is handled; its checked state waits in useSound until the save button
		// stores it.
		case 0:
			activity.useSound = isChecked;
			break;
		}
	}
}
