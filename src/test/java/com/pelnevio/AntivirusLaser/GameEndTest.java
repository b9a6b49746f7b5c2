/*
 * Plays games to both endings and answers the end dialogs. A loss leaves the board in state 0 with
 * a Game over alert whose positive button starts a new game and whose negative button finishes.
 * Clearing level 10 leaves state -1 with a credit dialog whose buy button opens the Pro store page
 * and restarts, and whose exit button finishes.
 */
package com.pelnevio.AntivirusLaser;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class GameEndTest {
	@Test
	public void gameOverShowsScoreLevelTimeThenRestartOrExit() throws Exception {
		AntivirusLaser activity = Player.start();
		Player.lose(activity, 6);
		assertEquals(0, activity.game.state);
		AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("Game over", shadowOf(dialog).getTitle());
		// Only the last seconds digit is left open, as wall time passes while the test runs.
		assertTrue(shadowOf(dialog).getMessage().toString()
				.matches("Score: 10\nLevel: 2\nTime: 00:00:0\\d"));

		LaserBoard lost = activity.game;
		Player.press(dialog, DialogInterface.BUTTON_POSITIVE);
		assertNotSame(lost, activity.game);
		assertEquals(1, activity.game.state);
		assertEquals("Level 0", Player.text(activity, R.id.txt_level));

		Player.lose(activity, 6);
		Player.press(DialogInterface.BUTTON_NEGATIVE);
		assertTrue(activity.isFinishing());
	}

	@Test
	public void allLevelsDoneShowsCreditThenBuyOrExit() throws Exception {
		AntivirusLaser activity = Player.start();
		// One type-1 tile sits in the bottom-left cell at level 10; the column swipe clears it and
		// ends the last level.
		Player.lay(activity.game, 10, "1......");
		Player.swipe(activity, 9, 0, 0, 0);
		assertEquals(-1, activity.game.state);
		Dialog credit = ShadowDialog.getLatestDialog();
		assertTrue(credit.isShowing());
		assertTrue(((TextView) credit.findViewById(R.id.credit_score)).getText().toString()
				.startsWith("Score: 0\nLevel: 10\nTime: "));

		LaserBoard done = activity.game;
		credit.findViewById(R.id.btn_buy).performClick();
		// Idles so that anything the click posted has run before the started intent and the dialog
		// are read.
		Player.idle();
		Intent store = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, store.getAction());
		assertEquals("market://details?id=com.pelnevio.AntivirusLaser.Pro", store.getDataString());
		assertFalse(credit.isShowing());
		assertNotSame(done, activity.game);
		assertEquals(0, activity.game.level);

		Player.lay(activity.game, 10, "1......");
		Player.swipe(activity, 9, 0, 0, 0);
		ShadowDialog.getLatestDialog().findViewById(R.id.btn_exit).performClick();
		assertTrue(activity.isFinishing());
	}
}
