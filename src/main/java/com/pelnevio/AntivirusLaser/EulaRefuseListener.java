/*
 * Negative-button handler for the EULA dialog that closes the activity through EulaHelper and
 * leaves the accepted flag unset.
 */
package com.pelnevio.AntivirusLaser;

import android.app.Activity;
import android.content.DialogInterface;

class EulaRefuseListener implements android.content.DialogInterface.OnClickListener {
	private final Activity activity;
	
	EulaRefuseListener(Activity act) {
		activity=act;
	}

	public void onClick(DialogInterface dialog, int which) {
		EulaHelper.finishActivity(activity);
	}
}
