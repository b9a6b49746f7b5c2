package com.pelnevio.AntivirusLaser;

/**
 * Records a bomb met during a row shot, so fireRow can explode it after the row's matches are
 * counted.
 */
class PendingMatch {
	/** The owning board. */
	final LaserBoard board;
	
	/** The row position. */
	public int row = -1;

	/** The column position. */
	public int column = -1;

	/** The type. */
	public int type = -1;

	/**
	 * Instantiates a new pending match.
	 * 
	 * @param board
	 *            the owning board
	 * @param r
	 *            the row position
	 * @param c
	 *            the column position
	 * @param t
	 *            the type
	 */
	public PendingMatch(LaserBoard board, int r, int c, int t) {
		this.board = board;
		row = r;
		column = c;
		type = t;
	}
}
