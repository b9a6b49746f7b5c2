package com.pelnevio.AntivirusLaser;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.media.SoundPool;
import android.os.Looper;
import android.view.MotionEvent;
import android.widget.ImageView;
import android.widget.TextView;

import java.lang.reflect.Field;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowSoundPool;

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
		press(DialogInterface.BUTTON_POSITIVE);
		return activity;
	}

	/* Presses a button of the alert dialog shown last. */
	static void press(int button) {
		press(ShadowAlertDialog.getLatestAlertDialog(), button);
	}

	static void press(AlertDialog dialog, int button) {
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

	/*
	 * Lays out the board's tiles at a level, from pictures of its bottom rows ('.' empty, '1' to '4'
	 * a type, 'B' a bomb), with type 1 as the current type.
	 */
	static void lay(LaserBoard board, int level, String... rows) throws Exception {
		VirusSprite[][] tiles = new VirusSprite[10][7];
		for (int r = 0; r < rows.length; r++) {
			int row = 10 - rows.length + r;
			for (int column = 0; column < 7; column++) {
				char c = rows[r].charAt(column);
				if (c != '.') {
					tiles[row][column] = new VirusSprite(RuntimeEnvironment.getApplication(),
							c == 'B' ? 50 : c - '0', row, column, 35, 20);
				}
			}
		}
		tilesField().set(board, tiles);
		board.level = level;
		board.currentType = 1;
	}

	/* The board's live tiles as rows of text, top row first, in the characters that lay takes. */
	static String picture(LaserBoard board) throws Exception {
		StringBuilder picture = new StringBuilder();
		for (VirusSprite[] row : (VirusSprite[][]) tilesField().get(board)) {
			for (VirusSprite tile : row) {
				picture.append(tile == null || tile.state == 0 ? '.'
						: tile.getType() == 50 ? 'B' : (char) ('0' + tile.getType()));
			}
			picture.append('\n');
		}
		return picture.toString();
	}

	private static Field tilesField() throws Exception {
		Field field = LaserBoard.class.getDeclaredField("tiles");
		field.setAccessible(true);
		return field;
	}

	/* The sound pool that the board plays its sounds on. */
	static ShadowSoundPool sounds(LaserBoard board) throws Exception {
		Field player = LaserBoard.class.getDeclaredField("soundPlayer");
		player.setAccessible(true);
		Field pool = SoundPlayer.class.getDeclaredField("soundPool");
		pool.setAccessible(true);
		return shadowOf((SoundPool) pool.get(player.get(board)));
	}

	/*
	 * Loses the activity's game at level 2: column 0 is full, and two row shots of the given number
	 * of type 1 tiles clear enough for a spawn, which finds no room in it.
	 */
	static void lose(AntivirusLaser activity, int ones) throws Exception {
		String row = ("2" + "111111".substring(0, ones) + "......").substring(0, 7);
		lay(activity.game, 2, "2......", "2......", "2......", "2......", "2......", "2......",
				"2......", "2......", row, row);
		swipe(activity, 9, 1, 9, ones);
		activity.game.currentType = 1;
		swipe(activity, 9, 1, 9, ones);
	}

	/* The drawable resource that an ImageView shows. */
	static int image(Activity activity, int id) {
		return shadowOf(((ImageView) activity.findViewById(id)).getDrawable()).getCreatedFromResId();
	}

	static String text(Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}
}
