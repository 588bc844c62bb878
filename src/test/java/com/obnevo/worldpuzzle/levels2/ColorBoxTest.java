package com.obnevo.worldpuzzle.levels2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.obnevo.worldpuzzle.GamePlay;
import com.obnevo.worldpuzzle.levels.BaseLevel;
import com.obnevo.worldpuzzle.levels.ColorBoxPuzzle;
import com.obnevo.worldpuzzle.levels.LevelPlay;
import com.obnevo.worldpuzzle.levels.Sprite;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w800dp-h480dp-land")
public class ColorBoxTest {
	private final GamePlay play = new GamePlay();

	@Test
	public void everyBoxInTheHoleMadeForItWins() {
		ColorBoxPuzzle level = LevelPlay.open(play, 17);
		// The tray order and the colours are random: each box is found by the hole it was made for.
		for (int hole = 0; hole < 4; hole++) {
			assertFalse(play.won());
			// Holes lie on a 2x2 grid: hole 3 is x = 1, y = 1.
			Sprite box = LevelPlay.boxMadeFor(level, hole % 2, hole / 2);
			// Grab the box at its middle, wherever the tray put it.
			play.levelDrag(box.x + box.w / 2, box.y + box.h / 2, hole % 2 + .5f, hole / 2 + .5f);
			// 0.5 s lets the drop settle before the next drag.
			play.frames(0.5f);
		}
		assertTrue(play.won());
	}

	@Test
	public void boxDroppedOffTheHolesGoesBackToTheTray() {
		BaseLevel level = LevelPlay.open(play, 17);
		// The box whose middle lies nearest 2.95, 0.25 in the tray.
		Sprite box = level.getSpriteMidByPos(2.95f, 0.25f, null);
		float trayX = box.x, trayY = box.y, trayW = box.w;
		// 1, 2.5 lies below the holes.
		play.levelDrag(2.95f, 0.25f, 1, 2.5f);
		play.frames(0.5f);
		assertEquals(trayX, box.x, 0.01f);
		assertEquals(trayY, box.y, 0.01f);
		// The width is checked too: the box must be back at its tray size.
		assertEquals(trayW, box.w, 0.01f);
		assertFalse(play.won());
	}
}
