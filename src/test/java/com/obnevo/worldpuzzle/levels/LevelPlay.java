package com.obnevo.worldpuzzle.levels;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Vibrator;

import com.obnevo.worldpuzzle.FieldLayout;
import com.obnevo.worldpuzzle.GamePlay;

/** Shared by the level tests: opens a level by its id as the game does, and tells what the game did. */
final class LevelPlay {
	private LevelPlay() {
	}

	@SuppressWarnings("unchecked")
	static <T extends BaseLevel> T open(GamePlay play, int id) {
		return (T) play.open(play.field().getLevel(id));
	}

	/** A loss plays the evil laugh. */
	static boolean laughed() {
		return FieldLayout.sndEvilLaff.isPlaying();
	}

	/** Length of the last vibration, 0 if none. */
	static long vibrated(GamePlay play) {
		return shadowOf((Vibrator) play.game.getSystemService(Context.VIBRATOR_SERVICE)).getMilliseconds();
	}
}
