package com.pelnevio.AntivirusLaser;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.os.Looper;
import android.view.MotionEvent;
import android.widget.TextView;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;

/*
 * Starts the activity as its host does and plays it as a user: buttons pressed, swipes on the
 * screen. On the default 320x470 screen the board's cells are 40 px, from x 20 and y 35.
 */
class Player {
	static AntivirusLaser launch() {
		return Robolectric.buildActivity(AntivirusLaser.class).setup().get();
	}

	/* Launches and accepts the EULA with its button. */
	static AntivirusLaser start() {
		AntivirusLaser activity = launch();
		press(ShadowAlertDialog.getLatestAlertDialog(), DialogInterface.BUTTON_POSITIVE);
		return activity;
	}

	static void press(android.app.AlertDialog dialog, int button) {
		dialog.getButton(button).performClick();
		idle();
	}

	static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	static float x(int column) {
		return 40 + 40 * column;
	}

	static float y(int row) {
		return 55 + 40 * row;
	}

	/* Swipes from the centre of one cell to the centre of another. */
	static void swipe(Activity activity, int row1, int column1, int row2, int column2) {
		swipe(activity, x(column1), y(row1), x(column2), y(row2));
	}

	static void swipe(Activity activity, float x1, float y1, float x2, float y2) {
		activity.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x1, y1, 0));
		activity.dispatchTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_MOVE, x2, y2, 0));
		activity.dispatchTouchEvent(MotionEvent.obtain(0, 20, MotionEvent.ACTION_UP, x2, y2, 0));
		idle();
	}

	static String text(Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}
}
