package com.pelnevio.AntivirusLaser;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.SharedPreferences;

class EulaHelper {

	/*
	 * Display the EULA agreement and get the user's input.
	 */
	static boolean checkEula(Activity activity) {
		boolean eulaAccepted = false;
		SharedPreferences preferences = activity.getSharedPreferences("AntivirusLaserPref", Activity.MODE_PRIVATE);
		if (!preferences.getBoolean("eula.accepted", false)) {
			AlertDialog.Builder builder = new AlertDialog.Builder(activity);
			builder.setTitle(R.string.eula_title);
			builder.setCancelable(true);
			builder.setPositiveButton(R.string.eula_accept, new EulaAcceptListener(preferences,activity));
			builder.setNegativeButton(R.string.eula_refuse, new EulaRefuseListener(activity));
			builder.setOnCancelListener(new EulaCancelListener(activity));
			builder.setMessage(R.string.EULA);

			builder.create().show();
		} else {
			eulaAccepted = true;
		}
		return eulaAccepted;
	}

	/*
	 * Save the preference that the user has accepted the EULA.
	 */
	static void acceptEula(SharedPreferences pref) {
		pref.edit().putBoolean("eula.accepted", true).commit();
	}

	/*
	 * Exit the activity if the EULA is not accepted.
	 */
	static void finishActivity(Activity activity) {
		activity.finish();
	}
}
