package com.obnevo.worldpuzzle.levels2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Vibrator;

import com.obnevo.worldpuzzle.GamePlay;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w800dp-h480dp-land")
public class DiceTest {
	@Test
	public void tapOnTheMiddleDieRollsOnToTheFinish() {
		GamePlay play = LevelPlay.open(13);
		play.levelTap(1.5f, 0.5f);
		assertFalse(play.won());
		play.frames(2.1f);
		assertTrue(play.won());
	}

	@Test
	public void tapOnTheFinishItselfIsRefused() {
		GamePlay play = LevelPlay.open(13);
		play.levelTap(2.5f, 0.5f);
		play.frames(3);
		assertFalse(play.won());
		Vibrator vibrator = (Vibrator) play.game.getSystemService(Context.VIBRATOR_SERVICE);
		assertEquals(100, shadowOf(vibrator).getMilliseconds());
		play.levelTap(1.5f, 0.5f);
		play.frames(2.1f);
		assertTrue(play.won());
	}
}
