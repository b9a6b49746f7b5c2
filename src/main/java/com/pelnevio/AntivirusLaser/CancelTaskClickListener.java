/*
 * Button handler that cancels any upload the activity is running, drops the activity's reference
 * to it, and then closes its dialog.
 */
package com.pelnevio.AntivirusLaser;

import android.app.Dialog;
import android.view.View;

class CancelTaskClickListener implements View.OnClickListener
{
	final AntivirusLaser activity;

	private final Dialog dialog;


	CancelTaskClickListener(AntivirusLaser mainActivity, Dialog dialogArg)
	{
		activity = mainActivity;
		dialog = dialogArg;
	}


	@Override
	public void onClick(View view)
	{
		if (activity.uploadThread != null)
			try {
				activity.uploadThread.cancelUpload();
			} finally {
				// The finally block clears the reference even if cancelUpload throws, so the
				// activity never keeps a cancelled thread.
				activity.uploadThread = null;
			}
		dialog.dismiss();
	}
}
