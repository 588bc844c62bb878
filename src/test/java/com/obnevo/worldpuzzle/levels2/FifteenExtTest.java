package com.obnevo.worldpuzzle.levels2;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.obnevo.worldpuzzle.GamePlay;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w800dp-h480dp-land")
public class FifteenExtTest {
	@Test
	public void greenTileSlidToItsCellWins() {
		GamePlay play = LevelPlay.open(9);
		play.levelDrag(0.5f, 0.5f, 0.5f, 1.5f);
		assertFalse(play.won());
		play.levelDrag(0.5f, 1.5f, 1.5f, 1.5f);
		assertTrue(play.won());
	}

	@Test
	public void diagonalDragOntoAnotherTileIsRefused() {
		GamePlay play = LevelPlay.open(9);
		play.levelDrag(1.5f, 0.5f, 1.5f, 1.5f);
		play.levelDrag(0.5f, 0.5f, 1.5f, 1.5f);
		assertFalse(play.won());
		play.levelDrag(1.5f, 1.5f, 1.5f, 0.5f);
		play.levelDrag(0.5f, 0.5f, 0.5f, 1.5f);
		play.levelDrag(0.5f, 1.5f, 1.5f, 1.5f);
		assertTrue(play.won());
	}
}
