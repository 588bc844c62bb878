package com.obnevo.worldpuzzle.levels2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.MotionEvent;

import com.obnevo.worldpuzzle.GamePlay;
import com.obnevo.worldpuzzle.levels.BaseLevel;
import com.obnevo.worldpuzzle.levels.LevelPlay;
import com.obnevo.worldpuzzle.levels.Sprite;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/**
 * The qualifiers pin the screen to 800x480 dp landscape for every test, so the level coordinates
 * below hit the same cells on each run.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w800dp-h480dp-land")
public class FifteenExtTest {
	private final GamePlay play = new GamePlay();

	@Test
	public void greenTileSlidToItsCellWins() {
		LevelPlay.open(play, 9);
		// The green tile starts in cell 0,0. Moving it one cell down alone does not win; the next
		// move one cell across, to 1,1, does.
		play.levelDrag(0.5f, 0.5f, 0.5f, 1.5f);
		assertFalse(play.won());
		play.levelDrag(0.5f, 1.5f, 1.5f, 1.5f);
		assertTrue(play.won());
	}

	@Test
	public void diagonalDragOntoAnotherTileIsRefused() {
		BaseLevel level = LevelPlay.open(play, 9);
		Sprite green = level.getSpriteByPos(0.5f, 0.5f);
		// This first fills cell 1,1 with the tile from 1,0, so the diagonal drag of green lands on
		// an occupied cell.
		play.levelDrag(1.5f, 0.5f, 1.5f, 1.5f);
		play.levelDrag(0.5f, 0.5f, 1.5f, 1.5f);
		assertEquals(0, green.x, 0.01f);
		assertEquals(0, green.y, 0.01f);
		assertFalse(play.won());
	}

	@Test
	public void fastDragMostlyAcrossSlidesTheTileAcross() {
		BaseLevel level = LevelPlay.open(play, 9);
		Sprite green = level.getSpriteByPos(0.5f, 0.5f);
		play.levelDrag(1.5f, 0.5f, 1.5f, 1.5f);
		play.levelTouch(MotionEvent.ACTION_DOWN, 0.5f, 0.5f);
		// The move is 1 across and 0.7 down. The larger across part decides, so green ends at x=1,
		// y=0.
		play.levelTouch(MotionEvent.ACTION_MOVE, 1.5f, 1.2f);
		play.levelTouch(MotionEvent.ACTION_UP, 1.5f, 1.2f);
		assertEquals(1, green.x, 0.01f);
		assertEquals(0, green.y, 0.01f);
	}
}
