/*
 * Turns upload result codes into feedback on the main thread. It first removes the cached upload
 * dialog so the next upload rebuilds it. A positive code is a rank: it is saved as currentRank and
 * the upload complete dialog shows it. Otherwise the rank is reset to 0 and a long toast shows an
 * error, with -255 and -256 sharing one message, -257 another, and any other code shown as its
 * number.
 */
package com.pelnevio.AntivirusLaser;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.widget.Toast;

/*
 * Handler to get the results back from the upload thread.
 * 
 */
class UploadResultHandler extends Handler {
	final AntivirusLaser activity;

	UploadResultHandler(AntivirusLaser act) {
		this.activity = act;
	}

	public void handleMessage(Message msg) {
		Bundle b = msg.getData();
		// A message without a code reads as 0 and takes the error path.
		int code = b.getInt("code");
		activity.removeDialog(6);
		if (code > 0) {
			activity.prefs.edit().putInt("currentRank", code).commit();
			activity.showDialog(7);
		} else {
			activity.prefs.edit().putInt("currentRank", 0).commit();
			switch (code) {
			case -255:
				Toast.makeText(
						activity.getApplicationContext(),
						String.format(activity.getString(R.string.dialog_uploadComplete_error), activity
								.getString(R.string.upload_error02)), Toast.LENGTH_LONG)
						.show();
				break;
			case -256:
				Toast.makeText(
						activity.getApplicationContext(),
						String.format(activity.getString(R.string.dialog_uploadComplete_error), activity
								.getString(R.string.upload_error02)), Toast.LENGTH_LONG)
						.show();
				break;
			case -257:
				Toast.makeText(
						activity.getApplicationContext(),
						String.format(activity.getString(R.string.dialog_uploadComplete_error), activity
								.getString(R.string.upload_error01)), Toast.LENGTH_LONG)
						.show();
				break;
			default:
				Toast.makeText(
						activity.getApplicationContext(),
						String.format(activity.getString(R.string.dialog_uploadComplete_error), String
								.valueOf(code)), Toast.LENGTH_LONG).show();
				break;
			}
		}
	}
}
