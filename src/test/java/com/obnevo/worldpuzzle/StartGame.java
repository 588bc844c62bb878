package com.obnevo.worldpuzzle;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/**
 * Starts the game in Robolectric, its host here, taps the start prompt and prints what the screen
 * holds. Run by the README's start command; kept out of the normal test run.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w800dp-h480dp-land")
public class StartGame {
	@Test
	public void play() {
		GamePlay play = new GamePlay();
		System.out.println("Screen: " + play.prompt());
		play.start();
		System.out.println("Level: " + play.field().mActualLevel.getCaption());
		// A null prompt means nothing covers the screen, so the level itself is what shows.
		System.out.println("Screen: " + (play.prompt() == null ? "the level" : play.prompt()));
	}
}
