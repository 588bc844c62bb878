package com.obnevo.worldpuzzle;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.SharedPreferences;

import com.zaldaren.mind_games_free.R;
import com.obnevo.worldpuzzle.levels.SplashLevel;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/**
 * Runs on the same 800 by 480 landscape screen as the other game tests.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w800dp-h480dp-land")
public class GameStartTest {
	@Test
	public void tappingTheStartPromptLoadsLevelZero() {
		GamePlay play = new GamePlay();
		assertEquals(play.game.getString(R.string.start_game), play.prompt());
		// A fresh game only prompts and has no level loaded yet.
		assertNull(play.field().mActualLevel);

		play.start();

		assertTrue(play.field().mActualLevel instanceof SplashLevel);
		assertNull(play.prompt());
		SharedPreferences prefs = play.game.getPreferences(0);
		assertEquals(0, prefs.getInt("current_level", -1));
		assertEquals(1, prefs.getInt("0,0,0", 0));
	}
}
