/*
 * Checks the board's rules by shooting laid-out boards and comparing Player's text picture. Boards
 * are built at 320x470, the size that Player's cell geometry assumes, and are shot with type 1
 * current. The first test instead swipes the started activity's board and also checks the HUD,
 * sounds and drawing.
 */
package com.pelnevio.AntivirusLaser;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class PlayTest {
	private static final String EMPTY = ".......\n";

	private static LaserBoard board(int level, String... rows) throws Exception {
		LaserBoard board = new LaserBoard(RuntimeEnvironment.getApplication(), 320, 470, level);
		Player.lay(board, level, rows);
		return board;
	}

	private static String bottom(String... rows) {
		// Pads to ten rows. Given two rows, it returns eight EMPTY rows and then those two, each
		// ending in a newline, which is the same shape that picture returns.
		return EMPTY.repeat(10 - rows.length) + String.join("\n", rows) + "\n";
	}

	private static void shoot(LaserBoard board, int row1, int column1, int row2, int column2) {
		board.currentType = 1;
		board.shootLaser(Player.x(column1), Player.y(row1), Player.x(column2), Player.y(row2));
	}

	@Test
	public void rowSwipeClearsFullRowsScoresDrawsAndAdvancesTheLevel() throws Exception {
		AntivirusLaser activity = Player.start();
		Player.swipe(activity, 9, 0, 9, 6);
		assertEquals("Score 42", Player.text(activity, R.id.txt_score));
		assertEquals("Level 0", Player.text(activity, R.id.txt_level));
		assertEquals(R.drawable.beam_yellow, Player.image(activity, R.id.currentBeam));
		assertEquals(R.drawable.beam_yellow, Player.image(activity, R.id.nextBeam));
		String after = bottom("3333333", "3333333", "2222222", "2222222");
		assertEquals(after, Player.picture(activity.game));
		assertTrue(Player.sounds(activity.game).wasResourcePlayed(R.raw.laser));
		assertTrue(Player.sounds(activity.game).wasResourcePlayed(R.raw.many));

		Bitmap screen = Bitmap.createBitmap(320, 470, Bitmap.Config.ARGB_8888);
		activity.game.draw(new Canvas(screen));
		String drawn = shadowOf(screen).getDescription();
		assertEquals(28, drawn.split("drawable/virus_").length - 1);
		// The red laser is drawn at y 395, which is 35 + 9 × 40, the top of row 9 that was shot.
		assertTrue(drawn.contains("drawable/laser_red transformed by Matrix[pre=[], set={}, post=[translate 0.0 395.0]]"));

		// The swipe starts at (5, 10), left of x 20 and above y 35, so it is off the board and
		// ignored.
		Player.swipe(activity, 5, 10, 300, 20);
		// A 10 px move from the centre (40, 415) stays in cell (9, 0), so no line is named and
		// nothing changes.
		Player.swipe(activity, Player.x(0), Player.y(9), Player.x(0) + 10, Player.y(9) + 10);
		assertEquals(after, Player.picture(activity.game));
		assertEquals("Score 42", Player.text(activity, R.id.txt_score));

		Player.swipe(activity, 9, 0, 9, 6);
		Player.swipe(activity, 9, 0, 9, 6);
		assertEquals("Level 1", Player.text(activity, R.id.txt_level));
		assertEquals("Score 126", Player.text(activity, R.id.txt_score));
		assertTrue(Player.picture(activity.game).matches(EMPTY + "([123]{7}\n){9}"));
	}

	@Test
	public void swipeNamesAColumnRowDiagonalOrAntiDiagonal() throws Exception {
		LaserBoard column = board(1, "2......", "1......", "2......", "11.....");
		shoot(column, 6, 0, 9, 0);
		assertEquals(bottom("2......", "21....."), Player.picture(column));

		LaserBoard row = board(1, "3333333", "1212121");
		shoot(row, 9, 0, 9, 6);
		assertEquals(bottom(".3.3.3.", "3232323"), Player.picture(row));

		LaserBoard diagonal = board(1, "..1....", "..21...", "..2211.");
		shoot(diagonal, 7, 2, 9, 4);
		assertEquals(bottom("..2....", "..22.1."), Player.picture(diagonal));

		LaserBoard antiDiagonal = board(1, "....1..", "...12..", ".1122..");
		// In raw pixels, the end (205, 340) falls in row 7, column 4, and the start lies one step
		// down-left of (9, 2), below the last row. The type-1 cells (9, 2), (8, 3) and (7, 4) go,
		// while (9, 1) is off that line and stays.
		antiDiagonal.shootLaser(85, 460, 205, 340);
		assertEquals(bottom("....2..", ".1.22.."), Player.picture(antiDiagonal));
	}

	@Test
	public void scoreFollowsTheBandsWithAGrowingPenaltyFlooredAtZero() throws Exception {
		LaserBoard board = board(1, "..1....", "..1....", "..1....", ".11....", "111....", "111....",
				"111....", "111....", "111....", "111...2");
		// Each pair is a column and the running score: six cells take 0 to 5, a miss drops 5 to 2,
		// the next miss floors at 0, seven cells reach 14 and ten reach 44.
		int[][] shots = { { 3, 0 }, { 0, 5 }, { 3, 2 }, { 3, 0 }, { 1, 14 }, { 2, 44 } };
		for (int[] shot : shots) {
			shoot(board, 0, shot[0], 9, shot[0]);
			assertEquals(shot[1], board.score);
		}
	}

	@Test
	public void bombClearsItsSquareAndLeavesOtherBombs() throws Exception {
		LaserBoard board = board(1, "2222222", "2222B22", "222B222", "2222222", "2222222");
		// The column shot passes the bomb at (7, 3) and clears the 5 by 5 square of rows 5 to 9,
		// columns 1 to 5. The bomb at (6, 4) inside that square survives and falls to (9, 4).
		shoot(board, 5, 3, 9, 3);
		assertEquals(bottom("2.....2", "2.....2", "2.....2", "2.....2", "2...B.2"), Player.picture(board));
		assertEquals(72, board.score);
	}

	@Test
	public void spawnFillsTheLowestFreeCellOfEachColumn() throws Exception {
		LaserBoard board = board(2, "1111111", "1111111");
		shoot(board, 9, 0, 9, 6);
		assertEquals(1, board.state);
		assertTrue(Player.picture(board).matches("(" + EMPTY + "){9}[123]{7}\n"));
	}
}
