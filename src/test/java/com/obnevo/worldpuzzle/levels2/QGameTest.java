package com.obnevo.worldpuzzle.levels2;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.obnevo.worldpuzzle.GamePlay;
import com.obnevo.worldpuzzle.levels.BaseLevel;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w800dp-h480dp-land")
public class QGameTest {
	@Test
	public void ballPushedIntoItsHoleWins() {
		GamePlay play = LevelPlay.open(19);
		play.levelDrag(0.5f, 0.5f, 1.5f, 0.5f);
		assertFalse(play.won());
		play.frames(2.5f);
		assertTrue(play.won());
	}

	@Test
	public void dragAwayFromTheBallLeavesItWhereItIs() {
		GamePlay play = LevelPlay.open(19);
		play.levelDrag(0.5f, 0.5f, 0.7f, 0.5f);
		play.levelDrag(2.5f, 0.5f, 2.2f, 0.5f);
		play.frames(2.5f);
		assertFalse(play.won());
		play.levelDrag(0.5f, 0.5f, 1.5f, 0.5f);
		play.frames(2.5f);
		assertTrue(play.won());
	}

	@Test
	public void storeLinkOpensTheMarketPage() {
		GamePlay play = new GamePlay();
		BaseLevel level = play.open(play.field().getLevel(19));
		assertNotNull(level.getSpriteMidByPos(-1.5f, 0.5f, null));
		play.levelTap(-1.5f, 0.5f);
		LevelPlay.assertStorePage(play, "com.obnevo.qgame");
		assertNull(level.getSpriteMidByPos(-1.5f, 0.5f, null));
	}

	@Test
	public void storeLinkIsHiddenWhenTheAppIsInstalled() {
		GamePlay play = new GamePlay();
		LevelPlay.install(play, "com.obnevo.qgame");
		BaseLevel level = play.open(play.field().getLevel(19));
		assertNull(level.getSpriteMidByPos(-1.5f, 0.5f, null));
	}
}
