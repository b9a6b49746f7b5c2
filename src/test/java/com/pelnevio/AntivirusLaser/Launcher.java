package com.pelnevio.AntivirusLaser;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import scoreserver.ScoreServer;

/*
 * The start command (mvn -q test -Dtest=Launcher), not part of the test run: starts the launcher
 * activity of the manifest as Robolectric does, with its "server" setting on the score server
 * stand-in, and prints what the screen then shows.
 */
@RunWith(RobolectricTestRunner.class)
public class Launcher {
	@Test
	public void launch() throws Exception {
		ScoreServer server = new ScoreServer();
		Application app = RuntimeEnvironment.getApplication();
		app.getSharedPreferences("AntivirusLaserPref", 0).edit().putString("server", server.address()).commit();
		Intent intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
		Activity activity = Robolectric.buildActivity(
				Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent)
				.setup().get();
		System.out.println("Dialog: " + shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle());
		System.out.println("HUD: " + ((TextView) activity.findViewById(R.id.txt_level)).getText()
				+ " / " + ((TextView) activity.findViewById(R.id.txt_score)).getText());
		server.stop();
	}
}
