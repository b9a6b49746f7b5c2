/*
 * View click handler that starts a score upload. It saves the entered name, swaps the form for the
 * result area and launches a thread that the activity keeps so CancelTaskClickListener can stop
 * it.
 */
package com.pelnevio.AntivirusLaser;

import android.os.Build;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;

class SubmitScoreClickListener implements View.OnClickListener
{
	final AntivirusLaser activity;

	private final Button button;
	private final EditText input;
	private final LinearLayout resultLayout;
	private final LinearLayout formLayout;


	SubmitScoreClickListener(AntivirusLaser mainActivity, Button buttonArg, EditText inputArg,
				LinearLayout resultLayoutArg, LinearLayout formLayoutArg)
	{
		activity = mainActivity;
		button = buttonArg;
		input = inputArg;
		resultLayout = resultLayoutArg;
		formLayout = formLayoutArg;
	}


	@Override
	public void onClick(View v) {
		// The button is disabled at once so further taps cannot start a second upload.
		button.setEnabled(false);
		activity.prefs.edit().putString("username", input.getText().toString()).commit();

		resultLayout.setVisibility(View.VISIBLE);
		formLayout.setVisibility(View.GONE);

		// The thread gets the device key, level, score, game start time, the fixed value 2, the
		// entered name, and the device model and SDK string.
		activity.uploadThread = new UploadThread(activity, activity.getDeviceKey(),
			activity.game.level, activity.game.score, activity.game.startTime, 2,
			input.getText().toString(), Build.MODEL, Build.VERSION.SDK);
		activity.uploadThread.start();
	}
}
