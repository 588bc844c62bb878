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

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w800dp-h480dp-land")
public class DominoTest {
	private final GamePlay play = new GamePlay();

	@Test
	public void bothDominoesOnTheBoardMakeTheMagicSquare() {
		LevelPlay.open(play, 10);
		play.levelDrag(2.75f, 0.5f, 0.25f, 0.5f);
		play.frames(0.5f);
		assertFalse(play.won());
		play.levelDrag(3.75f, 0.5f, 1.25f, 0.5f);
		play.frames(0.5f);
		assertTrue(play.won());
	}

	@Test
	public void dominoDroppedOffTheBoardGoesBackToTheTray() {
		BaseLevel level = LevelPlay.open(play, 10);
		Sprite domino = level.getSpriteByPos(2.75f, 0.5f);
		float trayX = domino.x, trayY = domino.y, trayW = domino.w;
		play.levelDrag(2.75f, 0.5f, 0.5f, 2.5f);
		play.frames(0.5f);
		assertEquals(trayX, domino.x, 0.01f);
		assertEquals(trayY, domino.y, 0.01f);
		assertEquals(trayW, domino.w, 0.01f);
		assertFalse(play.won());
	}
}
