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
public class CheckersTest {
	private final GamePlay play = new GamePlay();

	@Test
	public void bishopToTheOppositeCornerWins() {
		LevelPlay.open(play, 12);
		assertFalse(play.won());
		// The bishop reaches the far corner in one diagonal drag.
		play.levelDrag(0.5f, 0.5f, 2.5f, 2.5f);
		assertTrue(play.won());
	}

	@Test
	public void moveOverTheLimitResetsTheBoard() {
		BaseLevel level = LevelPlay.open(play, 12);
		Sprite bishop = level.getSpriteByPos(0.5f, 0.5f);
		play.levelDrag(0.5f, 0.5f, 1.5f, 1.5f);
		// The second step goes over the level's move limit. The reset happens straight from the
		// drag, with no frames.
		play.levelDrag(1.5f, 1.5f, 2.5f, 2.5f);
		assertTrue(LevelPlay.laughed());
		assertEquals(0, bishop.x, 0.01f);
		assertEquals(0, bishop.y, 0.01f);
		assertFalse(play.won());
	}

	@Test
	public void boardWithoutAMoveCountTakesMoves() throws IOException {
		GamePlay play = LevelPlay.served(12, 1);
		// The same two steps that are refused in level 12 win on this board.
		play.levelDrag(0.5f, 0.5f, 1.5f, 1.5f);
		assertFalse(play.won());
		play.levelDrag(1.5f, 1.5f, 2.5f, 2.5f);
		assertTrue(play.won());
	}
}
