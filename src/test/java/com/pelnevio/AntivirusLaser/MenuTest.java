/*
 * Drives the options menu and the banner through Robolectric. Each menu click goes through choose,
 * which idles the looper and returns the latest alert dialog. The view helper takes the next
 * started activity after checking that it is a VIEW intent. The tests cover the sound option, the
 * help, about and licence dialogs, the pages opened by visit, more and the banner, and the reset
 * of board and HUD on a new game.
 */
package com.pelnevio.AntivirusLaser;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.text.Spanned;
import android.text.style.ImageSpan;
import android.text.style.URLSpan;
import android.widget.ImageView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class MenuTest {
	/**
	 * For items that only start an activity, the returned dialog is whatever alert was shown last,
	 * and callers ignore it.
	 */
	private static AlertDialog choose(AntivirusLaser activity, int item) {
		shadowOf(activity).clickMenuItem(item);
		Player.idle();
		return (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
	}

	private static Intent view(AntivirusLaser activity) {
		// Consumes the started intent, so successive calls read successive starts.
		Intent intent = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, intent.getAction());
		return intent;
	}

	@Test
	public void optionsStoreSoundOnlyOnOk() {
		AntivirusLaser activity = Player.start();
		AlertDialog dialog = choose(activity, R.id.options);
		// Item 0 is the sound switch; on a fresh start it is checked.
		assertTrue(dialog.getListView().isItemChecked(0));
		shadowOf(dialog).clickOnItem(0);
		Player.press(dialog, DialogInterface.BUTTON_POSITIVE);
		assertFalse(activity.prefs.getBoolean("useSound", true));
		assertFalse(activity.game.soundEnabled);

		dialog = choose(activity, R.id.options);
		assertFalse(dialog.getListView().isItemChecked(0));
		shadowOf(dialog).clickOnItem(0);
		// Cancel drops the toggle, so the false stored by the first OK remains.
		Player.press(dialog, DialogInterface.BUTTON_NEGATIVE);
		assertFalse(activity.prefs.getBoolean("useSound", true));

		// OK with nothing toggled writes back the unchanged state and keeps sound off on the
		// board.
		Player.press(choose(activity, R.id.options), DialogInterface.BUTTON_POSITIVE);
		assertFalse(activity.prefs.getBoolean("useSound", true));
		assertFalse(activity.game.soundEnabled);
	}

	@Test
	public void helpAboutAndLicenceShowTheirDialogs() {
		AntivirusLaser activity = Player.start();
		AlertDialog help = choose(activity, R.id.about_help);
		assertEquals("How to play", shadowOf(help).getTitle());
		Spanned tutorial = (Spanned) shadowOf(help).getMessage();
		assertEquals(1, tutorial.getSpans(0, tutorial.length(), ImageSpan.class).length);

		AlertDialog about = choose(activity, R.id.about_application);
		assertEquals("About", shadowOf(about).getTitle());
		assertEquals(R.drawable.icon, shadowOf(((ImageView) about.findViewById(android.R.id.icon))
				.getDrawable()).getCreatedFromResId());
		// The About text sits in a custom view rather than in the message, so it is read from that
		// view's text.
		Spanned info = (Spanned) ((TextView) shadowOf(about).getView()).getText();
		assertEquals("http://www.game-server.example/android/AntivirusLaser/",
				info.getSpans(0, info.length(), URLSpan.class)[0].getURL());

		AlertDialog licence = choose(activity, R.id.about_license);
		assertEquals("Licence", shadowOf(licence).getTitle());
		assertTrue(shadowOf(licence).getMessage().toString().startsWith("End-user licence agreement"));
	}

	@Test
	public void visitMoreAndBannerOpenTheirPages() {
		AntivirusLaser activity = Player.start();
		choose(activity, R.id.about_visit);
		// The session key is matched as any 32 hex digits because the test cannot fix its value;
		// the device key is put into the pattern as it is.
		assertTrue(view(activity).getDataString().matches(
				"http://scores\\.example/android/AntivirusLaser/rankme\\.php\\?appkey="
				+ activity.getDeviceKey() + "&sessionkey=[0-9a-f]{32}"));
		choose(activity, R.id.about_more);
		assertEquals("market://search?q=pub:ExamplePublisher", view(activity).getDataString());
		activity.findViewById(R.id.banner).performClick();
		assertEquals("market://details?id=com.pelnevio.AntivirusLaser.Pro", view(activity).getDataString());
	}

	@Test
	public void newGameResetsBoardScoreAndHud() {
		AntivirusLaser activity = Player.start();
		// A full-row swipe first gives the game a nonzero score, so the reset can be seen.
		Player.swipe(activity, 9, 0, 9, 6);
		LaserBoard played = activity.game;
		choose(activity, R.id.newgame);
		assertNotSame(played, activity.game);
		assertEquals(0, activity.game.score);
		assertEquals(0, activity.game.level);
		assertEquals("Score 0", Player.text(activity, R.id.txt_score));
		assertEquals("Level 0", Player.text(activity, R.id.txt_level));
	}
}
