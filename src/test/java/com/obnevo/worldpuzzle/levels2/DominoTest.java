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

	/** Middle of tray place k of levels/10/0: four in a row, two rows. */
	private void dragFromTray(int k, float toX, float toY) {
		// Place k lies in column k % 4 and pair k / 4 of the tray. Example: k = 5 gives 5.75, 2.5.
		play.levelDrag(4.75f + k % 4, 0.5f + k / 4 * 2, toX, toY);
		play.frames(0.5f);
	}

	@Test
	public void theMagicSquareNeedsEveryDominoInItsPlace() {
		LevelPlay.open(play, 10);
		// Columns x of the square of 13: 3|4 over 2|4, 6|3 over 3|1, 3|5 over 2|3, 1|1 over 6|5.
		// Tray places 0-7 hold 1|1, 3|4, 6|5, 2|4, 6|3, 2|3, 3|5, 3|1.
		float[][] slot = {{3, 0}, {1, 0}, {3, 2}, {0, 2}, {0, 0}, {2, 2}, {2, 0}, {1, 2}};
		for (int k = 0; k < 8; k++) {
			assertFalse(play.won());
			dragFromTray(k, slot[k][0] + .5f, slot[k][1] + .5f);
		}
		assertFalse(play.won()); // 3|4 and 6|3 stand in each other's column
		// 3|4 goes onto 6|3's cell, and the two change places.
		play.levelDrag(1.5f, 0.5f, 0.5f, 0.5f);
		play.frames(0.5f);
		assertTrue(play.won());
	}

	@Test
	public void dominoDroppedOffTheBoardGoesBackToTheTray() {
		BaseLevel level = LevelPlay.open(play, 10);
		Sprite domino = level.getSpriteByPos(4.75f, 0.5f);
		float trayX = domino.x, trayY = domino.y, trayW = domino.w;
		// 2, 4.5 lies below the board.
		dragFromTray(0, 2, 4.5f);
		assertEquals(trayX, domino.x, 0.01f);
		assertEquals(trayY, domino.y, 0.01f);
		assertEquals(trayW, domino.w, 0.01f);
		assertFalse(play.won());
	}
}
