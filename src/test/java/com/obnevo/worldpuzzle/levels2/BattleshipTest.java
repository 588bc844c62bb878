package com.obnevo.worldpuzzle.levels2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.obnevo.worldpuzzle.GamePlay;
import com.obnevo.worldpuzzle.levels.BaseLevel;
import com.obnevo.worldpuzzle.levels.LevelPlay;
import com.obnevo.worldpuzzle.levels.Sprite;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.io.IOException;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w800dp-h480dp-land")
public class BattleshipTest {
	/**
	 * A fresh game for every test.
	 */
	private final GamePlay play = new GamePlay();

	@Test
	public void shipPlacedNextToTheHintWins() {
		LevelPlay.open(play, 11);
		assertFalse(play.won());
		// The ship from cell 4,1 to cell 1,0, beside the hint.
		play.levelDrag(4.5f, 1.5f, 1.5f, 0.5f);
		assertTrue(play.won());
	}

	@Test
	public void shipCoveringTheHintGoesBackToItsDragStart() {
		BaseLevel level = LevelPlay.open(play, 11);
		Sprite ship = level.getSpriteByPos(4.5f, 1.5f);
		// Cell 0,0 would cover the hint.
		play.levelDrag(4.5f, 1.5f, 0.5f, 0.5f);
		// 0.3 s lets the ship slide back to cell 4,1, where the drag began.
		play.frames(0.3f);
		assertEquals(200, LevelPlay.vibrated(play));
		assertEquals(4, ship.x, 0.01f);
		assertEquals(1, ship.y, 0.01f);
		assertFalse(play.won());
	}

	@Test
	public void turningAShipIntoPlaceWins() throws IOException {
		GamePlay play = LevelPlay.served(11, 1);
		// The same drop as the level's win is no win on this board until the ship is turned.
		play.levelDrag(4.5f, 1.5f, 1.5f, 0.5f);
		assertFalse(play.won());
		// A tap on the ship turns it in place.
		play.levelTap(1.5f, 0.5f);
		assertTrue(play.won());
	}
}
