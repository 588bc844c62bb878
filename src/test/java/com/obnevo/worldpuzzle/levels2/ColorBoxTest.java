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
public class ColorBoxTest {
	@Test
	public void bothBoxesInTheirHolesWin() {
		GamePlay play = LevelPlay.open(17);
		play.levelDrag(2.95f, 0.25f, 0.5f, 0.5f);
		play.frames(0.5f);
		assertFalse(play.won());
		play.levelDrag(2.95f, 0.75f, 1.5f, 0.5f);
		play.frames(0.5f);
		assertTrue(play.won());
	}
}
