package com.obnevo.worldpuzzle;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.KeyEvent;

import com.angle.AngleSound;
import com.obnevo.worldpuzzle.levels.CoinsPuzzle;
import com.obnevo.worldpuzzle.levels.FifteenPuzzle;
import com.obnevo.worldpuzzle.levels.LevelPlay;
import com.obnevo.worldpuzzle.levels.SplashLevel;
import com.zaldaren.mind_games_free.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.util.ReflectionHelpers;

/** SettingsActivity as the game opens it: its switches, level list and progress reset, and the music they govern. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w800dp-h480dp-land")
public class SettingsTest {
	/** The game pauses while SettingsActivity is in front. */
	static SettingsActivity openSettings(GamePlay play) {
		// The game is paused first, so its later resume applies the changed settings, as it would
		// on a device.
		play.controller.pause();
		return Robolectric.buildActivity(SettingsActivity.class).setup().get();
	}

	static void click(SettingsActivity settings, String key) {
		// Clicks the preference with this key, which toggles a switch or opens its dialog.
		settings.findPreference(key).performClick(settings.getPreferenceScreen());
	}

	static int playing(GamePlay play) {
		int n = 0;
		// Counts the bgMusic tracks that are playing right now.
		for (AngleSound track : play.field().bgMusic)
			if (track.isPlaying())
				n++;
		return n;
	}

	@Test
	public void switchesTakeEffectWhenTheGameResumes() {
		GamePlay play = new GamePlay();
		play.start();
		SettingsActivity settings = openSettings(play);
		click(settings, "USE_SOUND");
		click(settings, "USE_VIBRO");
		click(settings, "HIDE_BUTTONS");
		assertTrue(Settings.USE_SOUND && Settings.USE_VIBRO && Settings.HIDE_BUTTONS);

		play.controller.resume();

		assertFalse(Settings.USE_SOUND || Settings.USE_VIBRO || Settings.HIDE_BUTTONS);
		ScreensTest.key(play, KeyEvent.KEYCODE_BACK); // no longer slides the buttons out
		play.frames(0.6f);
		// Reset stays at x 0, which shows the Back key did not slide the buttons out.
		assertEquals(0, Game.mPuzzleUI.btnReset.x, 0);
	}

	@Test
	public void theLevelListOffersTheOpenedLevelsAndLoadsTheChosenOne() {
		GamePlay play = new GamePlay();
		play.start();
		int coins = play.field().getLevel(2);
		play.game.getPreferences(0).edit().putInt(ScreensTest.key(play.field().level_info[coins]), 1).commit();
		SettingsActivity settings = openSettings(play);
		LevelsListPreference list = (LevelsListPreference) settings.findPreference("load_level");
		assertArrayEquals(new String[] { "0", "2" }, list.getEntryValues()); // the start opened level 0

		// The list opens as an AlertDialog, and its item is clicked through the shadow.
		list.performClick(settings.getPreferenceScreen());
		play.frames(0.1f); // the dialog is on screen
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(list.findIndexOfValue("2"));
		play.frames(0.1f);
		// Choosing a level finishes Settings, and the game loads that level once it resumes.
		assertTrue(settings.isFinishing());
		play.controller.resume();
		play.frames(0.2f);

		assertTrue(play.field().mActualLevel instanceof CoinsPuzzle);
	}

	@Test
	public void resettingProgressClearsTheOpenedLevelsAndGoesBackToLevelZero() {
		GamePlay play = new GamePlay();
		int n = play.field().level_info.length;
		play.open(play.field().getLevel(2));
		ScreensTest.setOpened(play, n);
		SettingsActivity settings = openSettings(play);

		click(settings, "reset_progress");
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(play.game.getString(R.string.warning), shadowOf(dialog).getTitle());
		assertEquals(play.game.getString(R.string.reset_text_info), shadowOf(dialog).getMessage());
		// Confirming with the positive button resets progress. The game shows the result once it
		// resumes.
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		play.frames(0.1f);
		assertTrue(settings.isFinishing());
		play.controller.resume();
		play.frames(0.2f);

		assertTrue(play.field().mActualLevel instanceof SplashLevel);
		for (int i = 1; i < n; i++)
			assertEquals(0, ScreensTest.opened(play, i));
	}

	@Test
	public void soundOnPlaysOneOfTheFiveTracksAndSoundOffStopsAndPlaysNoneNorTheWinSound() throws Exception {
		GamePlay play = new GamePlay();
		play.start();
		// Polls for up to 500 × 10 ms = 5 s for the music thread to start a track.
		for (int i = 0; i < 500 && playing(play) == 0; i++)
			Thread.sleep(10); // the music runs on its own thread
		assertEquals(5, play.field().bgMusic.size());
		assertEquals(1, playing(play));

		// The switches are stored in the default shared preferences, named after the package plus
		// "_preferences".
		play.game.getSharedPreferences(play.game.getPackageName() + "_preferences", 0).edit().putBoolean("USE_SOUND", false).commit();
		// A pause and resume rereads the switch and stops the playing track.
		play.controller.pause().resume();
		assertEquals(0, playing(play));

		// A new game started with sound off never starts its music thread.
		GamePlay again = new GamePlay();
		FifteenPuzzle fifteen = LevelPlay.open(again, 1);
		assertNull(ReflectionHelpers.getField(again.field(), "thread")); // no music thread started
		assertEquals(0, playing(again));

		LevelPlay.winFifteen(again, fifteen);
		// nb_show_hide still marks the win even though sndOuch, the win sound, stays silent.
		assertTrue(Game.mPuzzleUI.nb_show_hide); // won, in silence
		assertFalse(FieldLayout.sndOuch.isPlaying());
	}
}
