package com.obnevo.worldpuzzle.levels;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.obnevo.worldpuzzle.GamePlay;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.util.ReflectionHelpers;

import java.io.IOException;

/** Levels 2, 4 and 8, and a chess board from the server: fixed boards played to the win, and their refused or lost moves. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w800dp-h480dp-land")
public class BoardLevelsTest {
	/**
	 * JUnit makes a new instance for every test, so each test starts its own game.
	 */
	private final GamePlay play = new GamePlay();

	@Test
	public void coinsAreWonByTurningEveryCoinInLine() {
		LevelPlay.open(play, 2);
		// Level coordinates: x.5 is the middle of cell x. These three taps turn the coins at cells
		// 1,2, 2,2 and 2,3.
		play.levelTap(1.5f, 2.5f);
		play.levelTap(2.5f, 2.5f);
		// Two coins of the three are not yet a win.
		assertFalse(play.won());
		play.levelTap(2.5f, 3.5f);
		assertTrue(play.won());
	}

	@Test
	public void coinsResetWithTheEvilLaughWhenNoCoinIsInLine() throws InterruptedException {
		CoinsPuzzle level = LevelPlay.open(play, 2);
		// The same two coins as in the win, taken in the other order: this order ends in the
		// reset.
		play.levelTap(2.5f, 2.5f);
		play.levelTap(1.5f, 2.5f);

		// The level turns the coins back and resets on a thread of its own, about 4 s later;
		// clearing the last two coins turned is the last thing reset() does.
		for (int wait = 0; wait < 200 && level.mOldSprite != null; wait++) Thread.sleep(50);
		// The wait gives up after 200 × 50 ms = 10 s, so a reset that never comes fails these
		// asserts instead of hanging the test.
		assertTrue(LevelPlay.laughed());
		assertEquals(1, level.mGameMatrix[0][0]);
		assertEquals(1, level.mGameMatrix[1][0]);
		assertEquals(0, level.mTurnedPos);
		assertFalse(play.won());
	}

	@Test
	public void chessKnightIsWonInTwoJumps() {
		LevelPlay.open(play, 4);
		// Knight jumps from cell 0,0 to 2,1, then to 0,2.
		play.levelDrag(0.5f, 0.5f, 2.5f, 1.5f);
		assertFalse(play.won());
		play.levelDrag(2.5f, 1.5f, 0.5f, 2.5f);
		assertTrue(play.won());
	}

	@Test
	public void chessRefusesAnIllegalDrop() {
		ChessPuzzle level = LevelPlay.open(play, 4);
		Sprite knight = level.getSpriteByPos(0.5f, 0.5f);

		// One cell to the right is no knight move.
		play.levelDrag(0.5f, 0.5f, 1.5f, 0.5f);
		// 0.3 s lets the refused knight slide back before its position is read.
		play.frames(0.3f);

		assertEquals(200, LevelPlay.vibrated(play));
		assertEquals(0, knight.x, 0.01f);
		assertEquals(0, knight.y, 0.01f);
		// The board is unchanged: the knight's cell still holds 3 and the target cell still holds
		// 0.
		assertEquals(3, level.mGameMatrix[0][0]);
		assertEquals(0, level.mGameMatrix[1][0]);
	}

	@Test
	public void pegJumpsAreWonWithOneBallLeft() {
		LevelPlay.open(play, 8);
		// Each jump needs 0.6 s of frames to finish before the next drag can take the ball.
		play.levelDrag(1.5f, 0.5f, 3.5f, 0.5f);
		play.frames(0.6f);
		play.levelDrag(4.5f, 0.5f, 2.5f, 0.5f);
		play.frames(0.6f);
		assertTrue(play.won());
	}

	@Test
	public void pegJumpsResetWhenNoJumpIsLeft() {
		ChinaCheckersPuzzle level = LevelPlay.open(play, 8);
		// The ball on cell 2 jumps over cell 1 to cell 0. The row 0,1,1,0,1 becomes 1,0,0,0,1, and
		// no jump is left.
		play.levelDrag(2.5f, 0.5f, 0.5f, 0.5f);
		play.frames(0.6f);
		assertTrue(LevelPlay.laughed());
		assertArrayEquals(new byte[] {1, 0, 0, 0, 1}, LevelPlay.row(level.mGameMatrix, 0));

		// 3 s later the row is back at its start.
		play.frames(3f);
		assertArrayEquals(new byte[] {0, 1, 1, 0, 1}, LevelPlay.row(level.mGameMatrix, 0));
		assertFalse(play.won());
	}

	@Test
	public void chessQueenStopsAtAFigureInItsWay() throws IOException {
		GamePlay play = LevelPlay.served(4, 1);
		// served returns only the game, so the level is read from the field's private member.
		ChessPuzzle level = ReflectionHelpers.getField(play.field(), "mActualLevel");
		// The first drag is refused because a figure stands between cells 0,0 and 2,0.
		play.levelDrag(0.5f, 0.5f, 2.5f, 0.5f);
		play.frames(0.3f);
		assertEquals(200, LevelPlay.vibrated(play));
		assertEquals(5, level.mGameMatrix[0][0]);
		// The queen goes down one cell first, then across the free row.
		play.levelDrag(0.5f, 0.5f, 0.5f, 1.5f);
		play.levelDrag(0.5f, 1.5f, 2.5f, 1.5f);
		assertTrue(play.won());
	}
}
