/*
 * Restart button of the game over dialog; starts a new game, which stops any old loop first.
 */
package com.pelnevio.AntivirusLaser;

import android.content.DialogInterface;

class RestartGameListener implements android.content.DialogInterface.OnClickListener {
	final AntivirusLaser activity;

	RestartGameListener(AntivirusLaser act) {
		this.activity = act;
	}

	public void onClick(DialogInterface dialog, int which) {
		activity.newGame();
	}
}
