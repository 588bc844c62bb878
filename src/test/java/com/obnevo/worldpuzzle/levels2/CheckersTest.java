package com.obnevo.worldpuzzle.levels2;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.obnevo.worldpuzzle.FieldLayout;
import com.obnevo.worldpuzzle.GamePlay;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w800dp-h480dp-land")
public class CheckersTest {
	@Test
	public void bishopToTheOppositeCornerWins() {
		GamePlay play = LevelPlay.open(12);
		assertFalse(play.won());
		play.levelDrag(0.5f, 0.5f, 2.5f, 2.5f);
		assertTrue(play.won());
	}

	@Test
	public void moveOverTheLimitResetsTheBoard() {
		GamePlay play = LevelPlay.open(12);
		play.levelDrag(0.5f, 0.5f, 1.5f, 1.5f);
		play.levelDrag(1.5f, 1.5f, 2.5f, 2.5f);
		assertTrue(FieldLayout.sndEvilLaff.isPlaying());
		assertFalse(play.won());
		play.frames(0.5f);
		play.levelDrag(0.5f, 0.5f, 2.5f, 2.5f);
		assertTrue(play.won());
	}
}
