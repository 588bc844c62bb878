package com.obnevo.worldpuzzle.levels;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.obnevo.worldpuzzle.GamePlay;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** Levels 0, 1, 3 and 7 start from a random board: each test reads the board it got and plays from it. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w800dp-h480dp-land")
public class RandomStartLevelsTest {
	private final GamePlay play = new GamePlay();

	@Test
	public void splashPieceDroppedNearHomeSlidesHome() {
		SplashLevel level = LevelPlay.open(play, 0);
		SplashLevel.SplashSprite piece = (SplashLevel.SplashSprite) LevelPlay.dropSplashPieceNearHome(play, level);
		play.frames(0.2f);

		assertEquals(piece.finalX - piece.shiftX, piece.x, 0.01f);
		assertEquals(piece.finalY - piece.shiftY, piece.y, 0.01f);
		assertFalse(play.won());
	}

	@Test
	public void fifteenIsWonBySlidingTheBlankRound() {
		FifteenPuzzle level = LevelPlay.open(play, 1);
		int[][] round = {{0, 0}, {1, 0}, {1, 1}, {0, 1}};
		// 2x2 has 12 boards; walking the blank round the square passes through all of them.
		for (int move = 0; move < 12 && !play.won(); move++) {
			int blank = 0;
			while (level.mGameMatrix[round[blank][0]][round[blank][1]] != 0) blank++;
			int[] from = round[(blank + 1) % 4], to = round[blank];
			play.levelDrag(from[0] + .5f, from[1] + .5f, to[0] + .5f, to[1] + .5f);
		}
		assertTrue(play.won());
	}

	@Test
	public void nineSquaresAreWonByTurningEveryCellToColourZero() {
		NineSquareLevel level = LevelPlay.open(play, 3);
		// Each click turns both cells one colour on.
		for (int click = level.mSprite[0][0].color; click % 3 != 0; click++) {
			play.levelTap(0.5f, 0.5f);
			play.frames(1.1f);
		}
		assertTrue(play.won());
	}

	@Test
	public void rubikIsWonByMakingRowsOrColumnsOneColour() {
		RubikPuzzle level = LevelPlay.open(play, 7);
		RubikPuzzle.RubikSprite[][] tiles = level.mTileSprites;
		// 2x2, two colours: rows one colour, columns one colour, or diagonal. Sliding a column that
		// is one colour, else row 0, keeps the first two and turns the diagonal into columns.
		if (tiles[0][0].id == tiles[0][1].id) {
			play.levelDrag(0.5f, 0.5f, 0.5f, 1.5f);
		} else {
			play.levelDrag(0.5f, 0.5f, 1.5f, 0.5f);
		}
		assertTrue(play.won());
	}
}
