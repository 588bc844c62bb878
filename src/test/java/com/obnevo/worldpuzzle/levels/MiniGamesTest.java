package com.obnevo.worldpuzzle.levels;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.obnevo.worldpuzzle.GamePlay;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.util.ReflectionHelpers;

import java.io.IOException;

/**
 * Levels 5 and 6, one row of five against the computer: copying twice fills the row with the
 * player's colour; jumping first lets the computer take the only ball. Level 6's row is row 2 of
 * its hex field (drawn 0.75 a row down), so that it lies on the screen above the banner. Two
 * hex boards from the server, on rows 2 and 3: a loss on the computer's turn, and the computer's
 * choice between a copy and a jump to a corner of its 3x3 box that is no hex neighbour.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w800dp-h480dp-land")
public class MiniGamesTest {
	private final GamePlay play = new GamePlay();

	@Test
	public void miniGameOneIsWonAgainstTheComputer() {
		MiniGameOnePuzzle level = LevelPlay.open(play, 5);
		playCopies(level.mGameMatrix, 0, 0.5f);
	}

	@Test
	public void miniGameOneResetsAfterTheComputerWins() {
		MiniGameOnePuzzle level = LevelPlay.open(play, 5);
		playLosingJump(level.mGameMatrix, 0, 0.5f);
	}

	@Test
	public void hexMiniGameIsWonAgainstTheComputer() {
		MiniGameHexPuzzle level = LevelPlay.open(play, 6);
		playCopies(level.mGameMatrix, 2, HEX_ROW_Y);
	}

	@Test
	public void hexMiniGameResetsAfterTheComputerWins() {
		MiniGameHexPuzzle level = LevelPlay.open(play, 6);
		playLosingJump(level.mGameMatrix, 2, HEX_ROW_Y);
	}

	@Test
	public void hexMiniGameLostOnTheComputersTurnStartsAgainWithThePlayer() throws IOException {
		GamePlay play = LevelPlay.served(6, 1);
		MiniGameHexPuzzle level = ReflectionHelpers.getField(play.field(), "mActualLevel");
		// From cell 4 to cell 3 of row 2. The 2 s of frames include the computer's reply, which
		// ends the game.
		play.levelDrag(4.5f, HEX_ROW_Y, 3.5f, HEX_ROW_Y);
		play.frames(2f);
		assertTrue(LevelPlay.laughed());
		assertArrayEquals(new byte[] {1, 1, 2, 2, 2}, LevelPlay.row(level.mGameMatrix, 2));

		// After the 3 s reset the player moves first again, on a board different from the one
		// lost.
		play.frames(3f);
		assertArrayEquals(new byte[] {1, 1, 1, 0, 2}, LevelPlay.row(level.mGameMatrix, 2));
	}

	@Test
	public void hexComputerCopiesRatherThanJumpToACornerOfItsBoxThatIsNoNeighbour() throws IOException {
		GamePlay play = LevelPlay.served(6, 2);
		MiniGameHexPuzzle level = ReflectionHelpers.getField(play.field(), "mActualLevel");
		// Row 3 is drawn half a cell to the right, so x = 3 is the middle of its cell 2.
		play.levelDrag(3.5f, HEX_ROW_Y, 3f, HEX_ROW_3_Y);
		play.frames(2f);
		assertArrayEquals(new byte[] {1, 1, 0, 2, 0}, LevelPlay.row(level.mGameMatrix, 2));
		assertArrayEquals(new byte[] {0, 0, 2, 0, 0}, LevelPlay.row(level.mGameMatrix, 3));
	}

	/** Middle of row 3 of the hex field, whose cells are drawn half a cell to the right. */
	private static final float HEX_ROW_3_Y = 0.75f * 3 + 0.5f;

	/** Middle of level 6's board row, row 2 of the hex field. */
	private static final float HEX_ROW_Y = 0.75f * 2 + 0.5f;

	/** Copies twice along the board row, drawn at level y: the second copy fills the row and wins. */
	private void playCopies(byte[][] matrix, int row, float y) {
		play.levelDrag(0.5f, y, 1.5f, y);
		// 2 s covers the computer's reply to the first copy.
		play.frames(2f);
		assertArrayEquals(new byte[] {2, 2, 0, 1, 1}, LevelPlay.row(matrix, row));
		assertFalse(play.won());
		// The winning copy is checked without frames: the win comes straight from the drag.
		play.levelDrag(1.5f, y, 2.5f, y);
		assertArrayEquals(new byte[] {2, 2, 2, 2, 1}, LevelPlay.row(matrix, row));
		assertTrue(play.won());
	}

	private void playLosingJump(byte[][] matrix, int row, float y) {
		// A jump from cell 0 to cell 2 leaves cell 0 empty, and the computer then takes the only
		// ball.
		play.levelDrag(0.5f, y, 2.5f, y);
		play.frames(2f);
		assertTrue(LevelPlay.laughed());
		assertArrayEquals(new byte[] {0, 0, 1, 1, 1}, LevelPlay.row(matrix, row));

		// The 3 s reset puts back the level's start row.
		play.frames(3f);
		assertArrayEquals(new byte[] {2, 0, 0, 0, 1}, LevelPlay.row(matrix, row));
		assertFalse(play.won());
	}
}
