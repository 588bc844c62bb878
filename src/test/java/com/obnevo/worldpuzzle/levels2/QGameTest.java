package com.obnevo.worldpuzzle.levels2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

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
public class QGameTest {
	private final GamePlay play = new GamePlay();

	@Test
	public void ballPushedIntoItsHoleWins() {
		LevelPlay.open(play, 19);
		// won() is still false right after the drag. It turns true only after 2.5 s of frames,
		// while the ball moves into its hole.
		play.levelDrag(1.5f, 2.5f, 2.5f, 2.5f);
		assertFalse(play.won());
		play.frames(2.5f);
		assertTrue(play.won());
	}

	@Test
	public void dragAwayFromTheBallLeavesItWhereItIs() {
		BaseLevel level = LevelPlay.open(play, 19);
		Sprite ball = level.getSpriteByPos(1.5f, 2.5f);
		float ballX = ball.x, ballY = ball.y;
		// Both drags start in the cells beside the ball and stay short of it, one from each side.
		play.levelDrag(0.5f, 2.5f, 0.7f, 2.5f);
		play.levelDrag(2.5f, 2.5f, 2.2f, 2.5f);
		play.frames(2.5f);
		assertEquals(ballX, ball.x, 0.01f);
		assertEquals(ballY, ball.y, 0.01f);
		assertFalse(play.won());
	}

	@Test
	public void storeLinkOpensTheMarketPage() {
		BaseLevel level = LevelPlay.open(play, 19);
		// The store link sits left of the board at x=-1.5. Tapping it opens the market page for
		// the package and removes the link.
		assertNotNull(level.getSpriteMidByPos(-1.5f, 2.5f, null));
		play.levelTap(-1.5f, 2.5f);
		LevelPlay.assertStorePage(play, "com.obnevo.qgame");
		assertNull(level.getSpriteMidByPos(-1.5f, 2.5f, null));
	}

	@Test
	public void storeLinkWithNoStoreLeavesTheGameRunning() {
		// With checkActivities(true), Robolectric throws on startActivity when nothing resolves
		// the intent. The tap must not stop the level from being played and won.
		shadowOf(play.game.getApplication()).checkActivities(true);
		LevelPlay.open(play, 19);
		play.levelTap(-1.5f, 2.5f);
		play.levelDrag(1.5f, 2.5f, 2.5f, 2.5f);
		play.frames(2.5f);
		assertTrue(play.won());
	}

	@Test
	public void storeLinkIsHiddenWhenTheAppIsInstalled() {
		// The package is installed before the level opens, so no link is created.
		LevelPlay.install(play, "com.obnevo.qgame");
		BaseLevel level = LevelPlay.open(play, 19);
		assertNull(level.getSpriteMidByPos(-1.5f, 2.5f, null));
	}
}
