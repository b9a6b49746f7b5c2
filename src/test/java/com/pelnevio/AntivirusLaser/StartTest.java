/*
 * Launches a fresh activity and checks the first screen: the tutorial with its help image, the
 * licence prompt, a zeroed HUD with red beams, the ad and banner views, and a running game thread.
 */
package com.pelnevio.AntivirusLaser;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.text.Spanned;
import android.text.style.ImageSpan;

import com.google.ads.AdView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class StartTest {
	@Test
	public void firstStartShowsTutorialEulaHudAndRunsTheLoop() {
		AntivirusLaser activity = Player.launch();

		// The tutorial is the first dialog shown while the licence is the latest, so the licence
		// is shown after it.
		AlertDialog tutorial = (AlertDialog) ShadowDialog.getShownDialogs().get(0);
		assertEquals("How to play", shadowOf(tutorial).getTitle());
		Spanned message = (Spanned) shadowOf(tutorial).getMessage();
		ImageSpan[] images = message.getSpans(0, message.length(), ImageSpan.class);
		assertEquals(1, images.length);
		assertEquals(R.drawable.help, shadowOf(images[0].getDrawable()).getCreatedFromResId());
		assertEquals("Licence", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle());

		assertEquals("Level 0", Player.text(activity, R.id.txt_level));
		assertEquals("Score 0", Player.text(activity, R.id.txt_score));
		assertEquals(R.drawable.beam_red, Player.image(activity, R.id.currentBeam));
		assertEquals(R.drawable.beam_red, Player.image(activity, R.id.nextBeam));
		assertTrue(activity.findViewById(R.id.adView) instanceof AdView);
		assertEquals(R.drawable.banner, Player.image(activity, R.id.banner));
		// The game loop thread is already alive straight after setup, before the licence is
		// answered.
		assertTrue(activity.gameThread.isAlive());
	}
}
