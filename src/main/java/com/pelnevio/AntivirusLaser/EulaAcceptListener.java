/*
 * Positive-button handler for the EULA dialog. It saves the accepted flag through EulaHelper, then
 * tells the activity to start playing if it implements EulaAcceptedCallback.
 */
package com.pelnevio.AntivirusLaser;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.SharedPreferences;

class EulaAcceptListener implements android.content.DialogInterface.OnClickListener {
	private final SharedPreferences preferences;
	private final Activity activity;

	EulaAcceptListener(SharedPreferences pref, Activity act) {
		preferences=pref;
		activity=act;
	}
	public void onClick(DialogInterface dialog, int which) {
		EulaHelper.acceptEula(preferences);
		if (activity instanceof EulaAcceptedCallback) {
			((EulaAcceptedCallback) activity).onEulaAccepted();
		}
	}
}
