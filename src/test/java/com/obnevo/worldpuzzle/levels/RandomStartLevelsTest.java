package com.obnevo.worldpuzzle.levels;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.obnevo.worldpuzzle.GamePlay;

import java.io.IOException;
import java.util.function.LongPredicate;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.util.ReflectionHelpers;

/** Levels 0, 1, 3 and 7 start from a random board: each test reads the board it got and plays from it. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w800dp-h480dp-land")
public class RandomStartLevelsTest {
	/**
	 * Not final: openFromServer puts the served game here.
	 */
	private GamePlay play = new GamePlay();

	@Test
	public void splashPieceDroppedNearHomeSlidesHome() {
		SplashLevel level = LevelPlay.open(play, 0);
		SplashLevel.SplashSprite piece = (SplashLevel.SplashSprite) LevelPlay.dropSplashPieceNearHome(play, level);
		// 0.2 s for the piece to slide from its drop point home.
		play.frames(0.2f);

		assertEquals(piece.finalX - piece.shiftX, piece.x, 0.01f);
		assertEquals(piece.finalY - piece.shiftY, piece.y, 0.01f);
		assertFalse(play.won());
	}

	@Test
	public void fifteenIsWonBySlidingTheTilesIntoOrder() {
		FifteenPuzzle level = LevelPlay.open(play, 1);
		LevelPlay.winFifteen(play, level);
		assertArrayEquals(level.mFinishMatrix, level.mGameMatrix);
		assertTrue(play.won());
	}

	/**
	 * Cells a tap turns one colour on by the default rules of a 3x3 grid, cell y*3+x: a corner or
	 * the middle turns itself and the cells beside it, the middle of an edge its whole edge.
	 */
	private static final int[][] NINE_TURNS = {{0, 1, 3}, {0, 1, 2}, {1, 2, 5}, {0, 3, 6}, {1, 3, 4, 5, 7},
			{2, 5, 8}, {3, 6, 7}, {6, 7, 8}, {5, 7, 8}};

	@Test
	public void nineSquaresAreWonByTappingEveryCellBackToColourZero() {
		NineSquareLevel level = LevelPlay.open(play, 3);
		if (nineBoard(level) == 0) tapNine(0); // the shuffle can leave it solved (1 in 6561): tap out of it first
		for (int cell : LevelPlay.shortestMoves(nineBoard(level), board -> board == 0, RandomStartLevelsTest::nineTaps)) {
			// Checked before every tap, so the win must come with the last tap only.
			assertFalse(play.won());
			// What the model expects of this tap on the live board, to check the level's rules
			// match NINE_TURNS.
			long expected = nineTaps(nineBoard(level))[cell];
			tapNine(cell);
			assertEquals(expected, nineBoard(level));
		}
		assertTrue(play.won());
	}

	/** The colours of the nine cells, 2 bits a cell. */
	private static long nineBoard(NineSquareLevel level) {
		long board = 0;
		// Cell % 3 is x and cell / 3 is y. Colours 0-2 fit 2 bits, so nine cells use 18 bits.
		for (int cell = 0; cell < 9; cell++) board |= (long) level.mSprite[cell % 3][cell / 3].color << 2 * cell;
		return board;
	}

	private static long[] nineTaps(long board) {
		long[] next = new long[9];
		for (int tap = 0; tap < 9; tap++) {
			next[tap] = board;
			for (int cell : NINE_TURNS[tap]) {
				long colour = next[tap] >> 2 * cell & 3;
				// Colours go up by one and 2 wraps to 0, so three taps of one cell turn it back.
				next[tap] = next[tap] & ~(3L << 2 * cell) | (colour + 1) % 3 << 2 * cell;
			}
		}
		return next;
	}

	private void tapNine(int cell) {
		play.levelTap(cell % 3 + .5f, cell / 3 + .5f);
		// 1.1 s lets the turn end before the next tap or read.
		play.frames(1.1f);
	}

	@Test
	public void rubikIsWonBySlidingEveryRowToOneColour() {
		RubikPuzzle level = LevelPlay.open(play, 7);
		int cols = level.mTileSprites.length, rows = level.mTileSprites[0].length;
		// Five tiles of a colour can't fill a column of three: the level is won by its rows alone.
		LongPredicate rowsOneColour = board -> {
			for (int cell = 0; cell < cols * rows; cell++)
				if ((board >> 2 * cell & 3) != (board >> 2 * (cell - cell % cols) & 3)) return false;
			return true;
		};
		// A board already won would give no moves and no win, so the test fails here instead.
		assertFalse("the shuffle left every row one colour", rowsOneColour.test(rubikBoard(level)));
		for (int move : LevelPlay.shortestMoves(rubikBoard(level), rowsOneColour, board -> rubikSlides(board, cols, rows))) {
			assertFalse(play.won());
			long expected = rubikSlides(rubikBoard(level), cols, rows)[move];
			int line = move / 2;
			// to = 2 - from: an even move drags from 0.5 to 1.5 (right or down), an odd one from
			// 1.5 to 0.5.
			float from = move % 2 == 0 ? .5f : 1.5f, to = 2 - from;
			if (line < rows) {
				play.levelDrag(from, line + .5f, to, line + .5f);
			} else {
				play.levelDrag(line - rows + .5f, from, line - rows + .5f, to);
			}
			assertEquals(expected, rubikBoard(level));
		}
		assertTrue(play.won());
	}

	/** The colours of the tiles, 2 bits a cell, cell y*cols+x. */
	private static long rubikBoard(RubikPuzzle level) {
		int cols = level.mTileSprites.length;
		long board = 0;
		for (int x = 0; x < cols; x++)
			for (int y = 0; y < level.mTileSprites[0].length; y++) board |= (long) level.mTileSprites[x][y].id << 2 * (y * cols + x);
		return board;
	}

	/**
	 * The boards after one slide: move 2*y row y one cell right, 2*y+1 left; move 2*(rows+x)
	 * column x one cell down, 2*(rows+x)+1 up.
	 */
	private static long[] rubikSlides(long board, int cols, int rows) {
		// Two directions for every row and column.
		long[] next = new long[2 * (rows + cols)];
		for (int move = 0; move < next.length; move++) {
			int line = move / 2, step = move % 2 == 0 ? 1 : -1;
			for (int x = 0; x < cols; x++)
				for (int y = 0; y < rows; y++) {
					// + cols keeps x + step non-negative. With cols = 3, x = 0 and step -1, the
					// tile goes to 2.
					int toX = line == y ? (x + step + cols) % cols : x;
					int toY = line == rows + x ? (y + step + rows) % rows : y;
					// Every cell is copied once to its target, so the zeroed array ends full.
					next[move] |= (board >> 2 * (y * cols + x) & 3) << 2 * (toY * cols + toX);
				}
		}
		return next;
	}

	/** Opens, as the game does, a level that only the stand-in server has. */
	private <T extends BaseLevel> T openFromServer(int type, int seed) throws IOException {
		play = LevelPlay.served(type, seed);
		return ReflectionHelpers.getField(play.field(), "mActualLevel");
	}

	@Test
	public void nineSquaresOfSixRowsTurnTheWholeColumnOnATapMidEdge() throws IOException {
		NineSquareLevel level = openFromServer(3, 8);
		int[] before = new int[6];
		for (int y = 0; y < 6; y++) before[y] = level.mSprite[0][y].color;
		// The middle of the edge column's six rows, at cell 0,2.
		play.levelTap(.5f, 2.5f);
		play.frames(1.1f);
		// Every cell of the column goes up by one colour, with 2 wrapping to 0.
		for (int y = 0; y < 6; y++) assertEquals((before[y] + 1) % 3, level.mSprite[0][y].color);
	}

	@Test
	public void nineSquaresTapOnACellWithoutARuleChangesNothing() throws IOException {
		NineSquareLevel level = openFromServer(3, 9);
		long board = nineBoard(level);
		// Cell 8 is x = 2, y = 2.
		tapNine(8);
		assertEquals(board, nineBoard(level));
	}

	@Test
	public void rubikWithAnIconIsWonOnlyWithTheFirstColumnHomeToo() throws IOException {
		RubikPuzzle level = openFromServer(7, 9);
		// Every tile in its own cell but those of the first column, each one cell above its own.
		for (int x = 0; x < 3; x++)
			for (int y = 0; y < 3; y++) {
				level.mTileSprites[x][y] = level.mFinalTiles[x][x == 0 ? (y + 1) % 3 : y];
				// The sprites must also stand where the matrix puts them.
				level.mTileSprites[x][y].setPosition(x, y);
			}
		// The tiles at cell 2,2 are already home: the first column still keeps it from a win.
		play.levelTap(2.5f, 2.5f);
		assertFalse(play.won());
		// The first column slides down one cell, and every tile is then home.
		play.levelDrag(.5f, .5f, .5f, 1.5f);
		assertTrue(play.won());
	}
}
