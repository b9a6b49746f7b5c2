/*
 * Uploads scores from the end dialogs to a local score server. It checks the rank shown, the
 * stored name, rank and best score, and the ranking page. It also covers a refused connection and
 * the replace-best prompt that comes before a lower score is uploaded.
 */
package com.pelnevio.AntivirusLaser;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.widget.EditText;

import java.net.ServerSocket;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import scoreserver.ScoreServer;

@RunWith(RobolectricTestRunner.class)
public class UploadTest {
	/* Enters the name in the upload dialog (6) and presses OK; waits for the answer. */
	private static void upload(AntivirusLaser activity, String name) throws Exception {
		Dialog dialog = ShadowDialog.getLatestDialog();
		((EditText) dialog.findViewById(R.id.username_edit)).setText(name);
		dialog.findViewById(R.id.btn_ok).performClick();
		// Waits at most ten seconds for the upload thread, then idles so that what it posted to
		// the main thread runs.
		activity.uploadThread.join(10000);
		Player.idle();
	}

	private static String rank() {
		return shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
	}

	@Test
	public void uploadStoresTheNameAndShowsTheServersRank() throws Exception {
		ScoreServer server = new ScoreServer();
		try {
			AntivirusLaser activity = Player.start();
			// The server address is read from the "server" preference, so setting it before the
			// game ends routes the upload to the local server.
			activity.prefs.edit().putString("server", server.address()).commit();
			Player.lose(activity, 6);
			Player.press(DialogInterface.BUTTON_NEUTRAL);
			upload(activity, "Ann");
			assertEquals("Ann", activity.prefs.getString("username", ""));
			assertEquals("Your rank: 1", rank());
			assertEquals(1, activity.prefs.getInt("currentRank", 0));
			assertEquals(10, activity.prefs.getInt("lv100HighScore", 0));

			Player.press(DialogInterface.BUTTON_POSITIVE);
			Player.lose(activity, 5);
			Player.press(DialogInterface.BUTTON_NEUTRAL);
			// Score 8 is below the stored best of 10, so the replace prompt comes first and is
			// confirmed.
			Player.press(DialogInterface.BUTTON_POSITIVE);
			upload(activity, "Ann");
			// The server now holds 10 and 8 for that stage, so 8 ranks 1 + 1 = 2.
			assertEquals("Your rank: 2", rank());
			assertEquals(2, activity.prefs.getInt("currentRank", 0));
			assertEquals(8, activity.prefs.getInt("lv100HighScore", 0));

			// The rank dialog's negative button opens the ranking page for the stage at which the
			// game was lost.
			Player.press(DialogInterface.BUTTON_NEGATIVE);
			assertTrue(shadowOf(activity).getNextStartedActivity().getDataString().matches(
					"http://www\\.game-server\\.example/android/AntivirusLaser/rankme\\.php\\?appkey="
					+ activity.getDeviceKey() + "&stage=2&sessionkey=[0-9a-f]{32}"));
		} finally {
			server.stop();
		}
	}

	@Test
	public void noConnectionShowsTheErrorToast() throws Exception {
		// Binding and then closing a socket gives a local port that nothing listens on, so the
		// upload's connection is refused.
		ServerSocket closed = new ServerSocket(0);
		closed.close();
		AntivirusLaser activity = Player.start();
		activity.prefs.edit().putString("server", "http://127.0.0.1:" + closed.getLocalPort()).commit();
		Player.lose(activity, 6);
		Player.press(DialogInterface.BUTTON_NEUTRAL);
		upload(activity, "Ann");
		assertEquals("Upload failed: no connection to the score server", ShadowToast.getTextOfLatestToast());
		// The -1 default would show a missing key; 0 means that a rank of 0 is held after the
		// failure.
		assertEquals(0, activity.prefs.getInt("currentRank", -1));
	}

	@Test
	public void scoreBelowTheBracketsBestAsksBeforeUploading() throws Exception {
		AntivirusLaser activity = Player.start();
		activity.prefs.edit().putInt("lv100HighScore", 11).commit();
		Player.lay(activity.game, 10, "1......");
		// Clears the last level with a score of 0, below the stored best of 11.
		Player.swipe(activity, 9, 0, 0, 0);
		ShadowDialog.getLatestDialog().findViewById(R.id.btn_upload).performClick();
		Player.idle();
		AlertDialog overwrite = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("Replace your best score?", shadowOf(overwrite).getTitle());
		Player.press(overwrite, DialogInterface.BUTTON_POSITIVE);
		Dialog upload = ShadowDialog.getLatestDialog();
		assertTrue(upload.isShowing());
		upload.findViewById(R.id.btn_cancel).performClick();
		assertFalse(upload.isShowing());

		shadowOf(activity).clickMenuItem(R.id.newgame);
		// A best equal to the coming score of 10 gets no prompt. The upload dialog opens directly
		// and is told apart by its upload_score field.
		activity.prefs.edit().putInt("lv100HighScore", 10).commit();
		Player.lose(activity, 6);
		Player.press(DialogInterface.BUTTON_NEUTRAL);
		upload = ShadowDialog.getLatestDialog();
		assertTrue(upload.isShowing());
		assertTrue(upload.findViewById(R.id.upload_score) != null);
	}
}
