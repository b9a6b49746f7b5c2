/*
 * Checks the licence prompt of a fresh launch under Robolectric: accepting stores the
 * eula.accepted flag, swaps in a new game and keeps later launches from showing it, while refusing
 * or cancelling finishes the activity.
 */
package com.pelnevio.AntivirusLaser;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;

import android.content.DialogInterface;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class EulaTest {
	@Test
	public void acceptStoresItStartsANewGameAndIsNotAskedAgain() {
		AntivirusLaser activity = Player.launch();
		LaserBoard before = activity.game;
		Player.press(DialogInterface.BUTTON_POSITIVE);
		assertTrue(activity.prefs.getBoolean("eula.accepted", false));
		assertNotSame(before, activity.game);
		assertFalse(activity.isFinishing());

		// A second launch after accepting must add no dialog at all, so the shown-dialog count is
		// taken before it.
		int shown = ShadowDialog.getShownDialogs().size();
		Player.launch();
		assertEquals(shown, ShadowDialog.getShownDialogs().size());
	}

	@Test
	public void refuseOrBackFinishes() {
		AntivirusLaser refused = Player.launch();
		Player.press(DialogInterface.BUTTON_NEGATIVE);
		assertTrue(refused.isFinishing());
		assertFalse(refused.prefs.getBoolean("eula.accepted", false));

		AntivirusLaser cancelled = Player.launch();
		ShadowAlertDialog.getLatestAlertDialog().onBackPressed();
		// Back cancels the dialog; idling the main looper runs the posted cancel handling before
		// finishing is checked.
		Player.idle();
		assertTrue(cancelled.isFinishing());
	}
}
