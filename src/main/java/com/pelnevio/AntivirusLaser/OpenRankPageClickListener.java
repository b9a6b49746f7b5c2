/*
 * Dialog button handler that opens a ranking web page in a browser, passing the device key, the
 * current level and a time-based session value as query parameters.
 */
package com.pelnevio.AntivirusLaser;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;

class OpenRankPageClickListener implements DialogInterface.OnClickListener
{
	final AntivirusLaser activity;

	OpenRankPageClickListener(AntivirusLaser context) {
		activity = context;
	}


	@Override
	public void onClick(DialogInterface dialog, int which) {
		// sessionkey is activity.md5 applied to the current millisecond time as text, so each
		// click sends a different input.
		activity.startActivity(new Intent(Intent.ACTION_VIEW,
			Uri.parse("http://www.game-server.example/android/AntivirusLaser/rankme.php"
				+ "?appkey=" + activity.getDeviceKey()
				+ "&stage=" + activity.game.level
				+ "&sessionkey=" + activity.md5(String.valueOf(System.currentTimeMillis()))
			)));
	}
}
