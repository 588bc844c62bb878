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
 * player's colour; jumping first lets the computer take the only ball.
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
		LevelPlay.open(play, 6);
		playCopies();
		assertTrue(play.won());
	}

	@Test
	public void hexMiniGameResetsAfterTheComputerWins() {
		MiniGameHexPuzzle level = LevelPlay.open(play, 6);
		playLosingJump(level.mGameMatrix);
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
