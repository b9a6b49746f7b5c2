/*
 * Handles cancelling the EULA dialog, such as with the back button, by finishing the activity as
 * refusing does.
 */
package com.pelnevio.AntivirusLaser;

import android.app.Activity;
import android.content.DialogInterface;

class EulaCancelListener implements DialogInterface.OnCancelListener {
	private final Activity activity;

	EulaCancelListener(Activity act) {
		activity=act;
	}

	public void onCancel(DialogInterface dialog) {
		EulaHelper.finishActivity(activity);
	}
}
