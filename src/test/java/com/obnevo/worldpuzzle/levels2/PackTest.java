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
public class PackTest {
	private final GamePlay play = new GamePlay();

	@Test
	public void bothPiecesPackedWin() {
		LevelPlay.open(play, 18);
		// Each piece goes from the tray at x=3.25 to column 0. frames(0.5f) is run before won() so
		// the drop can finish.
		play.levelDrag(3.25f, 0.25f, 0.25f, 0.25f);
		play.frames(0.5f);
		assertFalse(play.won());
		play.levelDrag(3.25f, 1.25f, 0.25f, 1.25f);
		play.frames(0.5f);
		assertTrue(play.won());
	}

	@Test
	public void pieceDroppedOnAnotherGoesBackToTheTray() {
		BaseLevel level = LevelPlay.open(play, 18);
		Sprite piece = level.getSpriteByPos(3.25f, 1.25f);
		// The tray spot is read before any drag, so it can be checked after the rejected drop.
		float trayX = piece.x, trayY = piece.y;
		play.levelDrag(3.25f, 0.25f, 0.25f, 0.25f);
		// This drops the second piece on the cell the first piece already fills. It must then
		// return to the tray during the frames that follow.
		play.levelDrag(3.25f, 1.25f, 0.25f, 0.25f);
		play.frames(0.5f);
		assertEquals(trayX, piece.x, 0.01f);
		assertEquals(trayY, piece.y, 0.01f);
		assertFalse(play.won());
	}
}
