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
public class PackTest {
	@Test
	public void bothPiecesPackedWin() {
		GamePlay play = LevelPlay.open(18);
		play.levelDrag(3.25f, 0.25f, 0.25f, 0.25f);
		play.frames(0.5f);
		assertFalse(play.won());
		play.levelDrag(3.25f, 1.25f, 0.25f, 1.25f);
		play.frames(0.5f);
		assertTrue(play.won());
	}

	@Test
	public void pieceDroppedOnAnotherGoesBackToTheTray() {
		GamePlay play = LevelPlay.open(18);
		play.levelDrag(3.25f, 0.25f, 0.25f, 0.25f);
		play.levelDrag(3.25f, 1.25f, 0.25f, 0.25f);
		play.frames(0.5f);
		assertFalse(play.won());
		play.levelDrag(3.25f, 1.25f, 0.25f, 1.25f);
		play.frames(0.5f);
		assertTrue(play.won());
	}
}
