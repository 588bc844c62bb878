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
public class BattleshipTest {
	@Test
	public void shipPlacedNextToTheHintWins() {
		GamePlay play = LevelPlay.open(11);
		assertFalse(play.won());
		play.levelDrag(4.5f, 1.5f, 1.5f, 0.5f);
		assertTrue(play.won());
	}
}
