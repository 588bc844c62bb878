package com.obnevo.worldpuzzle.levels2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.obnevo.worldpuzzle.GamePlay;
import com.obnevo.worldpuzzle.levels.LevelPlay;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w800dp-h480dp-land")
public class DiceTest {
	private final GamePlay play = new GamePlay();

	@Test
	public void tapOnTheMiddleDieRollsOnToTheFinish() {
		LevelPlay.open(play, 13);
		// The roll takes the 2.1 s of frames to reach the finish.
		play.levelTap(1.5f, 0.5f);
		assertFalse(play.won());
		play.frames(2.1f);
		assertTrue(play.won());
	}

	@Test
	public void tapOnTheFinishItselfIsRefused() {
		LevelPlay.open(play, 13);
		play.levelTap(2.5f, 0.5f);
		play.frames(2.1f);
		// 100 ms, where refused drops elsewhere vibrate for 200 ms.
		assertEquals(100, LevelPlay.vibrated(play));
		assertFalse(play.won());
	}

	@Test
	public void stepOffTheFieldLaughsAndResets() {
		LevelPlay.open(play, 13);
		// The step below the start leaves the field. The reset takes the 3.1 s of frames.
		play.levelTap(0.5f, 1.5f);
		assertTrue(LevelPlay.laughed());
		play.frames(3.1f);
		// Back on the start die with no number bound, so the winning tap is taken again.
		play.levelTap(1.5f, 0.5f);
		play.frames(2.1f);
		assertTrue(play.won());
	}
}
