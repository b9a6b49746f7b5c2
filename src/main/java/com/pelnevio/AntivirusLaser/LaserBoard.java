package com.pelnevio.AntivirusLaser;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.Random;

/**
 * Game model for a board of 10 rows by 7 columns, with row 0 at the top. A tile at state 0 has
 * been cleared but stays in the array until dropTiles or a spawn overwrites it. Types up to 4 are
 * ordinary tiles, and type 50 is a bomb.
 */
public class LaserBoard {
	
	/**
	 * The state this game is in: 1 while running, 0 when the game is lost,
	 * -1 when the last level is done.
	 */
	public int state = 1;

	private int width = 0;
	private int height = 0;
	/**
	 * The size in pixels of any tile, taken from the width of the blank virus
	 * bitmap.
	 */
	public static int cellSize = 50;

	/** The top pixel of the board */
	private float boardTop = 0.0f;
	/** The left pixel of the board */
	private float boardLeft = 0.0f;
	/** The bottom pixel of the board */
	private float boardBottom = 0.0f;
	/** The right pixel of the board */
	private float boardRight = 0.0f;
	
	/** The two dimensional array of (moving) tiles in the board. */
	private VirusSprite tiles[][] = null;
	
	/**
	 * The currently active type.
	 */
	public int currentType = 1;
	
	/** The next type. */
	public int nextType = 1;

	/** The current level. Level 0 is the sandbox. */
	public int level = 0;
	
	/** The number of tiles before shooting a laser. */
	private int tileCount = 0;

	/** The user's score */
	public int score = 0;
	
	/** The number of shots fired in this level */
	private int shotCount = 0;

	/** The number of times tiles have been spawned in this level */
	private int spawnCount = 0;

	/** The number of tiles cleared in this level */
	private int clearedCount = 0;

	/** The total points for this level */
	private int totalPoints = 0;

	/** The number of consecutive shots that cleared no tiles */
	private int missStreak = 0;
	
	/** Timer for drawing laser. */
	private float flashTimer = 0.0f;
	
	/** The application context needed to retrieve resources. */
	private Context context;

	/**
	 * The number of tiles on the board for each of the types 0 to 4.
	 */
	private int[] typeCounts;

	private static final Random random = new Random();

	/** Whether to play sounds. */
	public boolean soundEnabled = true;

	/** Shared preferences for this game. */
	protected SharedPreferences prefs;

	/** The level loaded last. */
	public int startLevel = 0;
	
	/** The laser effect. */
	private LaserSprite laserEffect;
	
	/** The sound player. */
	private SoundPlayer soundPlayer;
	
	/**
	 * The start time of the game, replaced by the elapsed time when the game
	 * ends.
	 */
	public long startTime = 0;
	
	/** The lock object for the board. */
	public final Object lock = new Object();

	/**
	 * Creates a instance of the model of the game.
	 * 
	 * @param context
	 *            a valid application Context.
	 * @param width
	 *            the width in pixels of the device's playable area.
	 * @param height
	 *            the height in pixels of the device's playable area.
	 * @param level
	 *            the level to load.
	 * 
	 * @throws NullPointerException
	 *             if the Context is null.
	 */
	public LaserBoard(Context context, int width, int height, int level) {
		this.width = width;
		this.height = height;
		this.context = context;
		
		typeCounts = new int[5];
		startTime = System.currentTimeMillis();
		
		prefs = this.context.getSharedPreferences("AntivirusLaserPref", Context.MODE_PRIVATE);

		// cellSize is static, so every reader of LaserBoard.cellSize sees the bitmap width from
		// the most recent construction.
		cellSize = BitmapFactory.decodeResource(context.getResources(),
				R.drawable.virus_blank).getWidth();
		
		// The subtraction and halving are int arithmetic before the float store. For example,
		// width 480 and cellSize 50 give (480 - 350) / 2 = 65.
		boardLeft = (this.width - cellSize * 7) / 2;
		boardTop = (this.height - cellSize * 10) / 2;
		boardBottom = boardTop + cellSize * 10;
		boardRight = boardLeft + cellSize * 7;
		
		laserEffect = new LaserSprite(this.context, boardTop, boardLeft);
		soundPlayer = new SoundPlayer();
		soundPlayer.init(this.context);
		soundPlayer.loadSound(0, R.raw.laser);
		soundPlayer.loadSound(1, R.raw.fried);
		soundPlayer.loadSound(2, R.raw.many);
		soundPlayer.loadSound(3, R.raw.bomb);
		soundPlayer.loadSound(4, R.raw.fill);
		soundPlayer.loadSound(5, R.raw.next);
		soundPlayer.loadSound(6, R.raw.eat);
		// loadLevel must run before pickNextType, because it fills typeCounts through countTiles.
		loadLevel(level);
		currentType = pickNextType();
		nextType = pickNextType();
	}

	
	/**
	 * Maps the given pixel coordinates (x,y) into the corresponding tile's
	 * column.
	 * 
	 * @param x
	 *            the x pixel coordinate to translate to a tile's column.
	 * @param y
	 *            the y pixel coordinate to translate to a tile's column.
	 * @param m
	 *            the slope of the line
	 * 
	 * @return the column index.
	 */
	private int columnAt(float x, float y, float m) {
		// m is dx/dy of the swipe, not dy/dx. A point exactly on the edge between two cells belongs
		// to the cell on its right.
		int column = 0;

		// For near-diagonal swipes, the point is walked along the line until it lies vertically
		// within the board. This keeps an off-board endpoint on the same diagonal.
		if (((Math.abs(m) > 0.8) && (Math.abs(m) < 1.2))) {
			while (y < boardTop) {
				// Steps use int half cells. With cellSize 50, a point 60 px above the board takes
				// three 25 px steps, ending 15 px inside, and shifts 75 * m px in x.
				y += cellSize / 2;
				x += (cellSize / 2) * m;
			}
			while (y > boardBottom) {
				y -= cellSize / 2;
				x -= (cellSize / 2) * m;
			}
			
			if (x < boardLeft) {
				return 0;
			}
			
			for (column = 0; column < 7; column++) {
				// Map the x pixel coordinate.
				if ((x >= boardLeft + column * cellSize)
						&& (x < boardLeft + (column + 1) * cellSize)) {
					return column;
				}
			}
			
			return 6;
		} else if (x < boardLeft) {
			return 0;
		}

		for (column = 0; column < 7; column++) {
			// Map the x pixel coordinate.
			if ((x >= boardLeft + column * cellSize)
					&& (x < boardLeft + (column + 1) * cellSize)) {
				return column;
			}
		}

		// If x is more than the available number of columns
		// return the last column in the model.
		return 6;
	}
	
	/**
	 * Move types to next type.
	 */
	private void advanceTypes() {
		// The queued type is kept only if it still has tiles on the board. Otherwise a fresh pick
		// replaces it.
		if (typeCounts[nextType] > 0) {
			currentType = nextType;
		}
		else {
			currentType = pickNextType();
		}
		nextType = pickNextType();
	}
	
	/**
	 * Fires a column, erasing tiles.
	 * 
	 * @param column
	 *            the column to fire.
	 */
	private void fireColumn(int column) {
		int j;
		
		// First, fire the column.
		for (j = 0; j < 10; j++) {
			// Bombs go off as they are met, so tiles they clear further down the column are
			// skipped by the state check.
			if (tiles[j][column] != null && tiles[j][column].state != 0) {
				if (tiles[j][column].getType() == currentType) {
					tiles[j][column].state = 0;
				}
				else if (tiles[j][column].getType() == 50) {
					explodeCluster(j, column, 50);
				}
			}
		}
		
		laserEffect.setColor(currentType);
		// The angle is 90 for a column, 0 for a row, 45 for a diagonal and 135 for an
		// anti-diagonal.
		laserEffect.computeMatrix(0, column, 90);
		flashTimer = 1.0f;
		
		if (soundEnabled) {
			soundPlayer.play(0);
		}
		
		// Compaction runs once, after every clear from this shot, including bomb clears.
		dropTiles();
	}
	
	/**
	 * Fires a diagonal (anti), erasing tiles.
	 * 
	 * @param startRow The row.
	 * @param startColumn The column.
	 */
	private void fireAntiDiagonal(int startRow, int startColumn) {
		int i = startRow, j = startColumn;

		// First, fire up and to the right.
		while (i >= 0 && j < 7) {
			if (tiles[i][j] != null && tiles[i][j].state != 0) {
				if (tiles[i][j].getType() == currentType) {
					tiles[i][j].state = 0;
				}
				else if (tiles[i][j].getType() == 50) {
					explodeCluster(i, j, 50);
				}
			}
			
			i--;
			j++;
		}
		
		// The second walk starts one cell down-left, so the start cell is not visited twice.
		i = startRow + 1;
		j = startColumn - 1;
		// Then fire down and to the left.
		while (i < 10 && j >= 0) {
			if (tiles[i][j] != null && tiles[i][j].state != 0) {
				if (tiles[i][j].getType() == currentType) {
					tiles[i][j].state = 0;
				}
				else if (tiles[i][j].getType() == 50) {
					explodeCluster(i, j, 50);
				}
			}
			
			i++;
			j--;
		}
		
		laserEffect.setColor(currentType);
		// i and j are one step past the down-left end of the walk, so the laser anchor lies just
		// outside the grid.
		laserEffect.computeMatrix(i, j, 135);
		flashTimer = 1.0f;
		
		if (soundEnabled) {
			soundPlayer.play(0);
		}
		
		dropTiles();
	}
	
	/**
	 * Fires a row, erasing tiles.
	 * 
	 * @param row
	 *            the row to fire.
	 */
	private void fireRow(int row) {
		int j;
		// Bombs are held until the row is counted. Exploding them at once would clear currentType
		// tiles in this row before matchCount sees them.
		ArrayList<PendingMatch> pendingBombs = new ArrayList<PendingMatch>();
		int matchCount = 0;
		
		// First, fire the row.
		for (j = 0; j < 7; j++) {
			if (tiles[row][j] != null && tiles[row][j].state != 0) {
				if (tiles[row][j].getType() == currentType) {
					tiles[row][j].state = 0;
					++matchCount;
				}
				else if (tiles[row][j].getType() == 50) {
					pendingBombs.add(new PendingMatch(this, row, j, tiles[row][j].getType()));
				}
			}
		}	

		// If we destroyed all the tiles in the row
		if (matchCount >= 7) {
			// Scan down.
			int i = row + 1;
			int k;
			boolean more = true;

			// A full row extends the clear downward through each neighbouring row that is entirely
			// currentType, stopping at the first row that is not.
			while (more && i < 10) {
				for (k = 0; k < 7; k++) {
					if (tiles[i][k] != null && tiles[i][k].state != 0 && tiles[i][k].getType() == currentType) {
						// Keep going.
					}
					else {
						more = false;
						break;
					}
				}
				
				if (!more) {
					break;
				}
				
				for (k = 0; k < 7; k++) {
					if (tiles[i][k] != null && tiles[i][k].getType() == currentType) {
						tiles[i][k].state = 0;
						++matchCount;
					}
				}

				 i++;
			}

			// Scan up.
			i = row - 1;
			more = true;

			// The same extension runs upward from the fired row.
			while (more && i >= 0) {
				for (k = 0; k < 7; k++) {
					if (tiles[i][k] != null && tiles[i][k].state != 0 && tiles[i][k].getType() == currentType) {
						// Keep going.
					}
					else {
						more = false;
						break;
					}
				}
				
				if (!more) {
					break;
				}
				
				for (k = 0; k < 7; k++) {
					if (tiles[i][k] != null && tiles[i][k].getType() == currentType) {
						tiles[i][k].state = 0;
						++matchCount;
					}
				}

				 i--;
			}
		}

		// Explode.
		while (!pendingBombs.isEmpty()) {
			explodeCluster(pendingBombs.get(0).row, pendingBombs.get(0).column, pendingBombs.get(0).type);
			pendingBombs.remove(0);
		}
		
		laserEffect.setColor(currentType);
		laserEffect.computeMatrix(row, 0, 0);
		flashTimer = 1.0f;
		
		if (soundEnabled) {
			soundPlayer.play(0);
		}
		
		dropTiles();
	}
	

	/**
	 * Fires a diagonal erasing tiles.
	 * 
	 * @param startRow The row
	 * @param startColumn The column
	 */
	private void fireDiagonal(int startRow, int startColumn) {
		int i = startRow, j = startColumn;

		// First, fire up and to the left.
		while (i >= 0 && j >= 0) {
			if (tiles[i][j] != null && tiles[i][j].state != 0) {
				if (tiles[i][j].getType() == currentType) {
					tiles[i][j].state = 0;
				}
				else if (tiles[i][j].getType() == 50) {
					explodeCluster(i, j, 50);
				}
			}
			
			i--;
			j--;
		}
		
		// The second walk starts one cell down-right, so the start cell is not visited twice.
		int row = startRow + 1, column = startColumn + 1;
		// Then fire down and to the right.
		while (row < 10 && column < 7) {
			if (tiles[row][column] != null && tiles[row][column].state != 0) {
				if (tiles[row][column].getType() == currentType) {
					tiles[row][column].state = 0;
				}
				else if (tiles[row][column].getType() == 50) {
					explodeCluster(row, column, 50);
				}
			}
			
			row++;
			column++;
		}
		
		laserEffect.setColor(currentType);
		// i and j are one step past the up-left end, outside the grid.
		laserEffect.computeMatrix(i, j, 45);
		flashTimer = 1.0f;
		
		if (soundEnabled) {
			soundPlayer.play(0);
		}
		
		dropTiles();		
	}

	
	/**
	 * Explodes the tiles around a bomb.
	 * @param row the row of the bomb
	 * @param column the column of the bomb
	 * @param type the type of the bomb
	 */
	private void explodeCluster(int row, int column, int type) {
		// Clears a 5 by 5 square centred on the bomb, clipped to the board. Any type other than 50
		// does nothing.
		switch (type) {
			case 50:
				int i, j;
				int count = 0;
				for (i = row - 2; i < row + 3; i++ ) {
					for (j = column - 2; j < column + 3; j++) {
						if (i >= 0 && j >= 0 && i < 10 && j < 7 && tiles[i][j] != null && tiles[i][j].state != 0) {
							// Other bombs in range survive and are not set off.
							if (tiles[i][j].getType() < 50) {
								tiles[i][j].state = 0;
								count++;
							}
							if (i == row && j == column) {
								tiles[i][j].state = 0;
							}
						}
					}
				}
				// The sound plays only when a non-bomb tile was cleared.
				if (soundEnabled && count > 0) {
					soundPlayer.play(6);
				}
				break;
			default:
				break;
		}
	}


	/**
	 * Pick the next type of tile to shoot.
	 * @return The type.
	 */
	private int pickNextType() {
		// randomType can return a type absent from the board. In that case the rarest type still
		// present is used, and ties go to the lowest index.
		int type = randomType();
		// Don't pick it if we don't have it on the board; take the rarest
		// type left instead.
		if (typeCounts[type] <= 0) {
			// If no counted type is on the board, the result is 1. min starts at 99, above the 70
			// cells of the board.
			int rarestType = 1;
			int min = 99;
			for (int i = 0; i < typeCounts.length; i++) {
				if (typeCounts[i] > 0 && typeCounts[i] < min) {
					min = typeCounts[i];
					rarestType = i;
				}
			}
			
			type = rarestType;
		}
		
		return type;
	}

	/**
	 * Maps the given pixel coordinates (x,y) into the corresponding tile's
	 * row.
	 * 
	 * @param x
	 *            the x pixel coordinate to translate to a row.
	 * @param y
	 *            the y pixel coordinate to translate to a row.
	 * @param m
	 *            the slope of the line          
	 * 
	 * @return the row index.
	 */
	private int rowAt(float x, float y, float m) {
		// This mirrors columnAt. Near-diagonal points are walked horizontally into the board, with
		// y shifted by step / m.
		int row = 0;
		
		if (((Math.abs(m) > 0.8) && (Math.abs(m) < 1.2))) {
			while (x < boardLeft) {
				x += cellSize / 2;
				y += (cellSize / 2) / m;
			}
			
			while (x > boardRight) {
				x -= cellSize / 2;
				y -= (cellSize / 2) / m;
			}

			if (y < boardTop) {
				return 0;
			}
			
			for (row = 0; row < 10; row++) {
				// Map the y pixel coordinate.
				if ((y >= boardTop + row * cellSize)
						&& (y < boardTop + (row + 1) * cellSize)) {
					return row;
				}
			}
			return 9;
		}
		else {
			if (y < boardTop) {
				return 0;
			}

			for (row = 0; row < 10; row++) {
				// Map the y pixel coordinate.
				if ((y >= boardTop + row * cellSize)
						&& (y < boardTop + (row + 1) * cellSize)) {
					return row;
				}
			}

			// If y is more than the available number of
			// rows return the last row in the model.
			return 9;
		}
	}
	

	/**
	 * Drop tiles down to cover vacated spaces.
	 */
	private void dropTiles() {
		int i, j;
		
		for (j = 0; j < 7; j++) {
			// top is the lowest empty or cleared cell in the column, and count is the number of
			// live tiles.
			int top = -1;
			int count = 0;
			for (i = 9; i >= 0; i--) {
				if (tiles[i][j] == null || tiles[i][j].state == 0) {
					if (top < 0)
						top = i;
				}
				else {
					count++;
				}
			}
			
			// Live tiles must end up in the bottom count rows. With 3 live tiles they fill rows 7
			// to 9, so shifting repeats while top > 6. Each pass moves every live tile above the
			// gap down one row and overwrites cleared sprites.
			int k;
			
			// Shift down while a gap lies below any tile.
			while (count > 0 && top > 10 - count - 1) {
				// Walking upward from the gap means each target cell has already been vacated.
				for (k = top-1; k >= 0; k--) {
					if (tiles[k][j] != null && tiles[k][j].state != 0) {
						// This pairs with the block in draw, so a frame never sees a move half
						// done.
						synchronized(this) {
							tiles[k+1][j] = null;
							tiles[k][j].setRowLimit(k+1);
							tiles[k+1][j] = tiles[k][j];
							tiles[k][j] = null;
						}
					}
				}
				
				// Set the new top.
				for (i = 9; i >= 0; i--) {
					if (tiles[i][j] == null || tiles[i][j].state == 0) {
						top = i;
						break;
					}
				}
			}
		}
	}

	
	/**
	 * Updates the score from the number of tiles cleared by the last shot.
	 * 
	 * @param tilesLeft The number of tiles left on the board
	 * 
	 */
	private void updateScore(int tilesLeft) {
		// Points for this shot.
		int points;
		
		// tileCount holds the count from before this shot, so diff is the number of tiles it
		// cleared.
		int diff = tileCount - tilesLeft;
		
		if (soundEnabled && diff > 0) {
			soundPlayer.play(1);
		}

		if (diff < 1) {
			// Disappointment with no tiles cleared.
			missStreak++;
			// Consecutive empty shots cost more each time: -3, then -6, then -9.
			points = missStreak * -3;
		} else if (diff < 7) { // A few tiles cleared.
			missStreak = 0;
			// 1 tile scores 0, and 6 tiles score 5.
			points =  diff - 1;
		} else if (diff < 10) { // Many tiles cleared.
			missStreak = 0;
			// 7 tiles score 14.
			points = diff * 2;
		} else { // Most tiles cleared (3 points each).
			missStreak = 0;
			// 10 tiles score 30.
			points = diff * 3;
			
			if (soundEnabled) {
				soundPlayer.play(2);
			}
		}
	
		clearedCount += diff;
		tileCount = tilesLeft;
		totalPoints += points;
		score += points;
		// The score is floored at 0, but totalPoints is not.
		if (score < 0) {
			score = 0;
		}

	}

	/**
	 * Counts the tiles on the board.
	 * 
	 * @return the count.
	 */
	private int countTiles() {
		// Counts only live tiles. Bombs are in the total but not in typeCounts.
		int i, j;
		int count = 0;
		// This local shadows the field and is copied into it at the end, which refreshes the
		// per-type counts as a side effect.
		int[] typeCounts = new int[5];
		
		for (i = 0; i < 10; i++) {
			for (j = 0; j < 7; j++) {
				if (tiles[i][j] != null && tiles[i][j].state != 0) {
					count++;
					
					if (tiles[i][j].getType() == 0) {
						typeCounts[0]++;
					}
					else if (tiles[i][j].getType() == 1) {
						typeCounts[1]++;
					}
					else if (tiles[i][j].getType() == 2) {
						typeCounts[2]++;
					}
					else if (tiles[i][j].getType() == 3) {
						typeCounts[3]++;
					}
					else if (tiles[i][j].getType() == 4) {
						typeCounts[4]++;
					}
				}
			}
		}
		
		for (i = 0; i< this.typeCounts.length; i++) {
			this.typeCounts[i] = typeCounts[i];
		}
		
		return count;
	}

	
	/**
	 * Loads a level.
	 * @param level level to load
	 */
	private void loadLevel(int level) {
		// Android Toast needs a thread with a Looper, so this must be called on one.
		Toast toast = Toast.makeText(context, String.format(context.getString(R.string.txt_level), level), Toast.LENGTH_SHORT);
		toast.show();

		soundEnabled = prefs.getBoolean("useSound", true);
		
		this.level = level;
		this.startLevel = this.level;
		
		// Reset.
		state = 1;
		shotCount = 0;
		spawnCount = 0;
		clearedCount = 0;
		totalPoints = 0;
		missStreak = 0;
		flashTimer = 0;
		
		// The score carries over between levels and resets only when the sandbox loads.
		if (level == 0) {
			score = 0;
		}
		
		// A fresh grid drops every sprite from the previous level.
		tiles = new VirusSprite[10][7];
		
		VirusSprite p = null;
		int i, j;

		switch (level) {
		case 0:
			// The sandbox.
			for (i = 9; i > 3; i--) {
				for (j = 0; j < 7; j++) {
					int type;
					// Rows 8 and 9 get type 1, rows 6 and 7 get type 2, and rows 4 and 5 get type
					// 3, for 42 tiles.
					if (i > 7) {
						type = 1;
					} else if (i > 5) {
						type = 2;
					} else {
						type = 3;
					}
					p = new VirusSprite(context, type, i, j, boardTop, boardLeft);
					tiles[i][j] = p;				
				}
			}
			break;
		case 1:
			// Level 1. No special case.
			for (i = 1; i < 10; i++) {
				for (j = 0; j < 7; j++) {
					p = new VirusSprite(context, randomType(), i, j, boardTop, boardLeft);
					tiles[i][j] = p;				
				}
			}
			break;
		case 2:
			// Level 2. Load 4 rows.
			for (i = 6; i < 10; i++) {
				for (j = 0; j < 7; j++) {
					p = new VirusSprite(context, randomType(), i, j, boardTop, boardLeft);
					tiles[i][j] = p;				
				}
			}
			break;
		case 3:
			// Level 3. Load 5 rows.
			for (i = 5; i < 10; i++) {
				for (j = 0; j < 7; j++) {
					p = new VirusSprite(context, randomType(), i, j, boardTop, boardLeft);
					tiles[i][j] = p;				
				}
			}
			break;
		case 4:
			// Level 4. Checkerboard.
			for (i = 4; i < 10; i++) {
				for (j = 0; j < 7; j++) {
					// Type 1 goes where row + column is even, and type 2 elsewhere.
					if (i % 2 == 0) {
						if (j % 2 == 0) {
							p = new VirusSprite(context, 1, i, j, boardTop, boardLeft);
						}
						else {
							p = new VirusSprite(context, 2, i, j, boardTop, boardLeft);
						}
					}
					else {
						if (j % 2 == 0) {
							p = new VirusSprite(context, 2, i, j, boardTop, boardLeft);
						}
						else {
							p = new VirusSprite(context, 1, i, j, boardTop, boardLeft);
						}					
					}
					
					tiles[i][j] = p;				
				}
			}
			break;

		case 5:
			// Level 5. Frame around a diagonal.
			for (i = 3; i < 10; i++) {
				for (j = 0; j < 7; j++) {
					// Rows 3 to 9 get a type 1 border and a type 3 diagonal where row - column is
					// 3. All other cells get type 2.
					if (i == 3 || i == 9 || j == 0 || j == 6) {
						p = new VirusSprite(context, 1, i, j, boardTop, boardLeft);
					}
					else if (i - j == 3) {
						p = new VirusSprite(context, 3, i, j, boardTop, boardLeft);					
					}
					else {
						p = new VirusSprite(context, 2, i, j, boardTop, boardLeft);					
					}
						
					tiles[i][j] = p;
				}
			}
			break;

		case 6:
			// Level 6. Load 8 rows.
			for (i = 2; i < 10; i++) {
				for (j = 0; j < 7; j++) {
					p = new VirusSprite(context, randomType(), i, j, boardTop, boardLeft);
					tiles[i][j] = p;				
				}
			}
			break;
		
		case 7:
			// Level 7. Infinity
			for (i = 4; i < 10; i++) {
				for (j = 0; j < 7; j++) {
					// Two adjacent type 1 diagonals, at column = row - 4 and column = row - 3.
					// Type 2 lies to their right and type 3 to their left.
					if (i - 4 == j) {
						p = new VirusSprite(context, 1, i, j, boardTop, boardLeft);					
					}
					else if (i - 3 == j) {
						p = new VirusSprite(context, 1, i, j, boardTop, boardLeft);					
					}
					else if (i - 3 < j) {
						p = new VirusSprite(context, 2, i, j, boardTop, boardLeft);					
					}
					else if (i - 3 > j) {
						p = new VirusSprite(context, 3, i, j, boardTop, boardLeft);					
					}
					tiles[i][j] = p;			
				}
			}
			break;

		case 8:
			// Level 8. Rainbow
			int color = 1;
			for (i = 4; i < 10; i++) {
				for (j = 0; j < 7; j++) {
					p = new VirusSprite(context, color, i, j, boardTop, boardLeft);
					// Types cycle 1, 2, 3 in reading order. With 7 columns, each row starts one
					// type later, so equal types line up along anti-diagonals.
					color++;
					if (color > 3) {
						color = 1;
					}
					tiles[i][j] = p;				
				}
			}
			break;

		case 9:
			// Level 9. Chaos
			for (i = 2; i < 10; i++) {
				for (j = 0; j < 7; j++) {
					p = new VirusSprite(context, randomType(), i, j, boardTop, boardLeft);
					tiles[i][j] = p;				
				}
			}
			break;

		case 10:
			// Level 10. Bombs away!
			for (i = 1; i < 10; i++) {
				for (j = 0; j < 7; j++) {
					// The single bomb starts at the centre cell.
					if (i == 5 && j == 3) {
						p = new VirusSprite(context,  50, i, j, boardTop, boardLeft);
					}
					else {
						p = new VirusSprite(context, randomType(), i, j, boardTop, boardLeft);
					}
					tiles[i][j] = p;				
				}
			}
			break;

		default:

			// An unlisted level gets an empty board.
			break;
		}
				
		tileCount = countTiles();
	}
	

	/**
	 * Randomly choose a type of tile based on current level.
	 * @return type type of the tile
	 */
	private int randomType() {
		// Levels 0 and unlisted levels always yield 1. Level 4 draws from 1 and 2, and levels 9
		// and 10 add type 4. Type 0 is never produced.
		int type = 1; 
		switch (level) {
		case 1:
			type = random.nextInt(3) + 1;
			break;
		case 2:
			type = random.nextInt(3) + 1;
			break;
		case 3:
			type = random.nextInt(3) + 1;
			break;
		case 4:
			type = random.nextInt(2) + 1;
			break;
		case 5:
			type = random.nextInt(3) + 1;
			break;
		case 6:
			type = random.nextInt(3) + 1;
			break;
		case 7:
			type = random.nextInt(3) + 1;
			break;
		case 8:
			type = random.nextInt(3) + 1;
			break;
		case 9:
			type = random.nextInt(4) + 1;
			break;
		case 10:
			type = random.nextInt(4) + 1;
			break;
		default:
			break;
		}
		
		return type;
	}
	

	/**
	 * Spawns new tiles for a level.
	 * @return false if the tile can not be spawned, true otherwise.
	 */
	private boolean spawnNewTiles() {
		// Per column, one tile goes into the lowest empty or cleared cell. A column with no free
		// cell ends the spawn with false, and columns already filled in this call keep their new
		// tiles.
		int i;
		VirusSprite p = null;
		
		switch (level) {
		case 2:
			if (soundEnabled) {
				soundPlayer.play(4);
			}
			for (int j = 0; j < 7; j++) {
				i = 9;
				
				while (i >= 0) {
					if (tiles[i][j] == null || tiles[i][j].state == 0) {
						p = new VirusSprite(context, randomType(), i, j, 0, j, boardTop, boardLeft);
						synchronized(this) {
							tiles[i][j] = null;
							tiles[i][j] = p;
							i = -1;
						}
					} else if (i == 0) {
						// Column is full: game over
						return false;
					} else {
						i--;
					}
				}
			}
			
			break;
		case 3:
			if (soundEnabled) {
				soundPlayer.play(4);
			}
			for (int j = 0; j < 7; j++) {
				i = 9;
				
				while (i >= 0) {
					if (tiles[i][j] == null || tiles[i][j].state == 0) {
						p = new VirusSprite(context, randomType(), i, j, 0, j, boardTop, boardLeft);
						synchronized(this) {
							tiles[i][j] = null;
							tiles[i][j] = p;
							i = -1;
						}
					} else if (i == 0) {
						// Column is full: game over
						return false;
					} else {
						i--;
					}
				}
			}			
			break;
		case 4:
			if (soundEnabled) {
				soundPlayer.play(4);
			}
			for (int j = 0; j < 7; j++) {
				i = 9;
				
				while (i >= 0) {
					if (tiles[i][j] == null || tiles[i][j].state == 0) {
						// The phase alternates with spawnCount, so successive spawned rows
						// continue the checkerboard.
						if (spawnCount % 2 == 0) {
							if (j % 2 == 0) {
								p = new VirusSprite(context, 1, i, j, 0, j, boardTop, boardLeft);
							}
							else {
								p = new VirusSprite(context, 2, i, j, 0, j, boardTop, boardLeft);
							}
						}
						else {
							if (j % 2 == 0) {
								p = new VirusSprite(context, 2, i, j, 0, j, boardTop, boardLeft);
							}
							else {
								p = new VirusSprite(context, 1, i, j, 0, j, boardTop, boardLeft);
							}					
						}

						synchronized(this) {
							tiles[i][j] = null;
							tiles[i][j] = p;
							i = -1;
						}
					} else if (i == 0) {
						// Column is full: game over
						return false;
					} else {
						i--;
					}
				}
			}			
			break;
		case 5:
			if (soundEnabled) {
				soundPlayer.play(4);
			}
			for (int j = 0; j < 7; j++) {
				i = 9;
				
				while (i >= 0) {
					if (tiles[i][j] == null || tiles[i][j].state == 0) {
						p = new VirusSprite(context, randomType(), i, j, 0, j, boardTop, boardLeft);
						synchronized(this) {
							tiles[i][j] = null;
							tiles[i][j] = p;
							i = -1;
						}
					} else if (i == 0) {
						// Column is full: game over
						return false;
					} else {
						i--;
					}
				}
			}			
			break;
		case 6:
			if (soundEnabled) {
				soundPlayer.play(4);
			}
			for (int j = 0; j < 7; j++) {
				i = 9;
				
				while (i >= 0) {
					if (tiles[i][j] == null || tiles[i][j].state == 0) {
						// Spawned rows alternate between all type 1 and all type 2.
						if (spawnCount % 2 == 0) {
							p = new VirusSprite(context, 1, i, j, 0, j, boardTop, boardLeft);
						}
						else {
							p = new VirusSprite(context, 2, i, j, 0, j, boardTop, boardLeft);
						}

						synchronized(this) {
							tiles[i][j] = null;
							tiles[i][j] = p;
							i = -1;
						}
					} else if (i == 0) {
						// Column is full: game over
						return false;
					} else {
						i--;
					}
				}
			}			
			break;
		case 7:
			if (soundEnabled) {
				soundPlayer.play(4);
			}
			for (int j = 0; j < 7; j++) {
				i = 9;
				
				while (i >= 0) {
					if (tiles[i][j] == null || tiles[i][j].state == 0) {
						p = new VirusSprite(context, randomType(), i, j, 0, j, boardTop, boardLeft);
						synchronized(this) {
							tiles[i][j] = null;
							tiles[i][j] = p;
							i = -1;
						}
					} else if (i == 0) {
						// Column is full: game over
						return false;
					} else {
						i--;
					}
				}
			}			
			break;
		case 8:
			if (soundEnabled) {
				soundPlayer.play(4);
			}
			for (int j = 0; j < 7; j++) {
				i = 9;
				
				while (i >= 0) {
					if (tiles[i][j] == null || tiles[i][j].state == 0) {
						p = new VirusSprite(context, randomType(), i, j, 0, j, boardTop, boardLeft);
						synchronized(this) {
							tiles[i][j] = null;
							tiles[i][j] = p;
							i = -1;
						}
					} else if (i == 0) {
						// Column is full: game over
						return false;
					} else {
						i--;
					}
				}
			}			
			break;
		case 9:
			if (soundEnabled) {
				soundPlayer.play(4);
			}
			for (int j = 0; j < 7; j++) {
				i = 9;
				
				while (i >= 0) {
					if (tiles[i][j] == null || tiles[i][j].state == 0) {
						// The chance of a tile is 50 + shotCount percent, reaching certainty at 50
						// shots. A miss leaves the cell empty.
						if (random.nextInt(100) < 50 + shotCount) {
							p = new VirusSprite(context, randomType(), i, j, 0, j, boardTop, boardLeft);
						}
						else {
							p = null;
						}
						synchronized(this) {
							tiles[i][j] = null;
							tiles[i][j] = p;
							i = -1;
						}
					} else if (i == 0) {
						// Column is full: game over
						return false;
					} else {
						i--;
					}
				}
			}			
			break;
		case 10:
			if (soundEnabled) {
				soundPlayer.play(4);
			}
			
			// A bomb can only appear in column 2 or 3.
			int pick = random.nextInt(2) + 2;
			for (int j = 0; j < 7; j++) {
				i = 9;
				
				while (i >= 0) {
					if (tiles[i][j] == null || tiles[i][j].state == 0) {
						// maybeSpawnTiles increments spawnCount first, so spawnCount is at least 1
						// here.
						if (spawnCount > 0 && j == pick && random.nextInt(100) < 2) {
							p = new VirusSprite(context, 50, i, j, 0, j, boardTop, boardLeft);
						}
						else if (random.nextInt(100) < 80) {
							p = new VirusSprite(context, randomType(), i, j, 0, j, boardTop, boardLeft);
						}
						else {
							p = null;
						}
						synchronized(this) {
							tiles[i][j] = null;
							tiles[i][j] = p;
							i = -1;
						}
					} else if (i == 0) {
						// Column is full: game over
						return false;
					} else {
						i--;
					}
				}
			}			
			break;
		default:
			break;
		}
		
		
		return true;
	}

	/**
	 * Decides when to spawn new tiles for a level.
	 * @return false if the tiles can not be spawned, true otherwise.
	 */
	private boolean maybeSpawnTiles() {
		// Spawns at most once per turn. Levels 0 and 1 never spawn.
		switch (level) {
		case 2:
			// Spawns each time clearedCount passes another multiple of 10. For example, 23 cleared
			// with spawnCount 1 gives 2 > 1, so it spawns. A large clear catches up over later
			// turns.
			if (clearedCount > 0 && clearedCount / 10 > spawnCount) {
				++spawnCount;
				if (!spawnNewTiles())
					return false;
			}
			break;
		case 3:
			if (clearedCount > 0 && clearedCount / 10 > spawnCount) {
				++spawnCount;
				if (!spawnNewTiles())
					return false;
			}
			break;
		case 4:
			if (clearedCount > 0 && clearedCount / 10 > spawnCount) {
				++spawnCount;
				if (!spawnNewTiles())
					return false;
			}
			break;
		case 5:
			// Level 5 spawns every 8 cleared tiles.
			if (clearedCount > 0 && clearedCount / 8 > spawnCount) {
				++spawnCount;
				if (!spawnNewTiles())
					return false;
			}
			break;
		case 6:
			if (clearedCount > 0 && clearedCount / 10 > spawnCount) {
				++spawnCount;
				if (!spawnNewTiles())
					return false;
			}
			break;
		case 7:
			// && binds tighter than ||. So fewer than 20 tiles forces a spawn even on the first
			// shot, and otherwise there is a 1 in 3 chance after the second shot.
			if (shotCount > 1 && random.nextInt(3) == 0 || tileCount < 20) {
				++spawnCount;
				if (!spawnNewTiles())
					return false;
			}
			break;
		case 8:
			// Spawns every third shot: 3 / 3 = 1 > 0 at shot 3.
			if (shotCount > 1 && shotCount / 3 > spawnCount) {
				++spawnCount;
				if (!spawnNewTiles())
					return false;
			}
			break;
		case 9:
			// Spawns with a 1 in 2 chance after the second shot, or always below 20 tiles.
			if (shotCount > 1 && random.nextInt(2) == 0 || tileCount < 20) {
				++spawnCount;
				if (!spawnNewTiles())
					return false;
			}
			break;
		case 10:
			// Level 10 has no low-count trigger.
			if (shotCount > 1 && random.nextInt(2) == 0) {
				++spawnCount;
				if (!spawnNewTiles())
					return false;
			}
			break;
		default:
			break;
		}
		
		return true;
	}

	
	/**
	 * Checks if level goal was reached.
	 * @return true if level is complete, false otherwise
	 */
	private boolean isLevelComplete() {
		// tileCount here is the post-shot count set by updateScore. The thresholds are strict, so
		// level 2 needs 21 shots.
		switch (level) {
		case 0:
			if (tileCount < 1) {
				return true;
			}
			break;
		case 1:
			if (tileCount < 1) {
				return true;
			}
			break;
		case 2:
			if (tileCount < 1 || shotCount > 20) {
				return true;
			}
			break;
		case 3:
			if (tileCount < 1 || clearedCount > 50) {
				return true;
			}
			break;
		case 4:
			if (tileCount < 1 || clearedCount > 200) {
				return true;
			}
			break;
		case 5:
			if (tileCount < 1 || clearedCount > 100) {
				return true;
			}
			break;
		case 6:
			if (tileCount < 1 || clearedCount > 200) {
				return true;
			}
			break;
		case 7:
			if (tileCount < 1 || clearedCount > 200) {
				return true;
			}
			break;
		case 8:
			if (tileCount < 1 || clearedCount > 100) {
				return true;
			}
			break;
		case 9:
			if (tileCount < 1 || shotCount > 60) {
				return true;
			}
			break;
		case 10:
			if (tileCount < 1 || shotCount > 100) {
				return true;
			}
			break;
		default:
			break;
		}
		
		return false;
	}

	
	/**
	 * After model update, handles end of turn logic
	 */
	private void endTurn() {
		// Advance the board.
		int tilesLeft = countTiles();
		
		// Must precede isLevelComplete, which reads tileCount and clearedCount as updated here.
		updateScore(tilesLeft);
		
		// Run some tests.  Did the player meet the goal?		
		if (isLevelComplete()) {
			// Next level!
			if (level >= 10) {
				// All levels done.
				state = -1;
				// Compute the time for completing the game.
				startTime = System.currentTimeMillis() - startTime;
			}
			else {
				if (soundEnabled) {
					soundPlayer.play(5);
				}
				// A completed level loads before any spawn, so no spawn runs this turn.
				loadLevel(level+1);
			}
		}
		else if (maybeSpawnTiles() == false) {
			// Nope, that just messed up the board.
			// Game over.
			state = 0;
			// Compute the time for completing the game.
			startTime = System.currentTimeMillis() - startTime;
		}
		
		// Runs after a level load or game over too. After a spawn, typeCounts still describe the
		// board before it.
		advanceTypes();
	}

	
	/**
	 * Draws the screen.
	 * @param canvas the canvas to draw on
	 */
	public void draw(Canvas canvas) {
		for (int i = 0; i < 10; i++) {
			for (int j = 0; j < 7; j++) {
				// Takes the same monitor as dropTiles and spawnNewTiles.
				synchronized(this) {
					if (tiles[i][j] != null) {
						try {
							// Draw the tile.
							canvas.drawBitmap(tiles[i][j].getBitmap(), tiles[i][j].updateMatrix(), null);
						}
						catch (NullPointerException e) {
							// Skip this tile and keep drawing.
						}
					}
				}
			}
		}
		
		// Each draw subtracts 0.2 from the 1.0 set by a shot, so the laser shows for about five
		// frames.
		if (flashTimer > 0.0f) {
			canvas.drawBitmap(laserEffect.getBitmap(), laserEffect.getMatrix(), null);
			
			flashTimer -= 0.2;
		}
	}


	/**
	 * Shoot the laser through the board.
	 * @param ax the x pixel coordinate of the start point
	 * @param ay the y pixel coordinate of the start point
	 * @param bx the x pixel coordinate of the end point
	 * @param by the y pixel coordinate of the end point
	 * @return Whether the laser actually fired
	 */
	public boolean shootLaser(float ax, float ay, float bx, float by) {
		// If not in a running state, ignore all touch events.
		if (this.state >= 1) {
			// The laser must cross the board.
			if ((!(ay <= boardTop && by <= boardTop)) &&
				(!(ay >= boardBottom && by >= boardBottom)) &&
				(!(ax <= boardLeft && bx <= boardLeft)) &&
				(!(ax >= boardRight && bx >= boardRight))) {
	
				// Refreshes tileCount and typeCounts, which updateScore and the type picks depend
				// on.
				tileCount = countTiles();
				// This counts every swipe that crosses the board, including one that matches no
				// pattern below.
				shotCount++;
				
				// A horizontal swipe gives an infinite m, and a zero-length swipe gives NaN. Both
				// fail the slope tests, so rows and columns are mapped directly.
				float m = (bx - ax) / (by - ay);
				int ac, bc, ar, br;
				
				ac = columnAt(ax, ay, m);
				bc = columnAt(bx, by, m);
				ar = rowAt(ax, ay, m);
				br = rowAt(bx, by, m);
			
				// Same column means a vertical shot, and same row means a horizontal one.
				// Otherwise the slope decides between the diagonals. A swipe inside one cell fires
				// nothing.
				if (ac == bc && ar != br) {
					fireColumn(ac);
					endTurn();
					return true;
				}
				else if (ac != bc && ar == br) {
					fireRow(ar);
					endTurn();
					return true;			
				}
				else if (bc != ac && br != ar && m < -0.8 && m > -1.2) {
					// Anti-diagonal.
					fireAntiDiagonal(ar, ac);
					endTurn();
					return true;
				}
				else if (bc != ac && br != ar && m > 0.8 && m < 1.2) {
					// A diagonal shot.
					fireDiagonal(ar, ac);
					endTurn();
					return true;
				}
			}
		}
		
		return false;
	}
}
