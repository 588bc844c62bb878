package com.obnevo.worldpuzzle.levels;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.obnevo.worldpuzzle.GamePlay;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/**
 * Levels 5 and 6, one row of five against the computer: copying twice fills the row with the
 * player's colour; jumping first lets the computer take the only ball. Level 6's row is row 2 of
 * its hex field (drawn 0.75 a row down), so that it lies on the screen above the banner.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w800dp-h480dp-land")
public class MiniGamesTest {
	private final GamePlay play = new GamePlay();

	@Test
	public void miniGameOneIsWonAgainstTheComputer() {
		LevelPlay.open(play, 5);
		playCopies();
		assertTrue(play.won());
	}

	@Test
	public void miniGameOneResetsAfterTheComputerWins() {
		MiniGameOnePuzzle level = LevelPlay.open(play, 5);
		playLosingJump(level.mGameMatrix);
	}

	@Test
	public void hexMiniGameIsWonAgainstTheComputer() {
		MiniGameHexPuzzle level = LevelPlay.open(play, 6);
		play.levelDrag(0.5f, HEX_ROW_Y, 1.5f, HEX_ROW_Y);
		play.frames(2f);
		assertArrayEquals(new byte[] {2, 2, 0, 1, 1}, hexRow(level.mGameMatrix));
		assertFalse(play.won());
		play.levelDrag(1.5f, HEX_ROW_Y, 2.5f, HEX_ROW_Y);
		assertArrayEquals(new byte[] {2, 2, 2, 2, 1}, hexRow(level.mGameMatrix));
		assertTrue(play.won());
	}

	@Test
	public void hexMiniGameResetsAfterTheComputerWins() {
		MiniGameHexPuzzle level = LevelPlay.open(play, 6);
		play.levelDrag(0.5f, HEX_ROW_Y, 2.5f, HEX_ROW_Y);
		play.frames(2f);
		assertTrue(LevelPlay.laughed());
		assertArrayEquals(new byte[] {0, 0, 1, 1, 1}, hexRow(level.mGameMatrix));

		play.frames(3f);
		assertArrayEquals(new byte[] {2, 0, 0, 0, 1}, hexRow(level.mGameMatrix));
		assertFalse(play.won());
	}

	/** Middle of level 6's board row, row 2 of the hex field. */
	private static final float HEX_ROW_Y = 0.75f * 2 + 0.5f;

	private static byte[] hexRow(byte[][] matrix) {
		byte[] row = new byte[matrix.length];
		for (int x = 0; x < matrix.length; x++) row[x] = matrix[x][2];
		return row;
	}

	private void playCopies() {
		play.levelDrag(0.5f, 0.5f, 1.5f, 0.5f);
		play.frames(2f);
		play.levelDrag(1.5f, 0.5f, 2.5f, 0.5f);
	}

	private void playLosingJump(byte[][] matrix) {
		play.levelDrag(0.5f, 0.5f, 2.5f, 0.5f);
		play.frames(2f);
		assertTrue(LevelPlay.laughed());
		assertArrayEquals(new byte[] {0, 0, 1, 1, 1}, LevelPlay.row(matrix));

		play.frames(3f);
		assertArrayEquals(new byte[] {2, 0, 0, 0, 1}, LevelPlay.row(matrix));
		assertFalse(play.won());
	}
}
