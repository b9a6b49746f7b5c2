package com.pelnevio.AntivirusLaser;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class MenuTest {
	private static AlertDialog options(AntivirusLaser activity) {
		shadowOf(activity).clickMenuItem(R.id.options);
		Player.idle();
		return (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
	}

	@Test
	public void optionsStoreSoundOnlyOnOk() {
		AntivirusLaser activity = Player.start();
		AlertDialog dialog = options(activity);
		assertTrue(dialog.getListView().isItemChecked(0));
		shadowOf(dialog).clickOnItem(0);
		Player.press(dialog, DialogInterface.BUTTON_POSITIVE);
		assertFalse(activity.prefs.getBoolean("useSound", true));
		assertFalse(activity.game.soundEnabled);

		dialog = options(activity);
		assertFalse(dialog.getListView().isItemChecked(0));
		shadowOf(dialog).clickOnItem(0);
		Player.press(dialog, DialogInterface.BUTTON_NEGATIVE);
		assertFalse(activity.prefs.getBoolean("useSound", true));

		Player.press(options(activity), DialogInterface.BUTTON_POSITIVE);
		assertFalse(activity.prefs.getBoolean("useSound", true));
		assertFalse(activity.game.soundEnabled);
	}
}
