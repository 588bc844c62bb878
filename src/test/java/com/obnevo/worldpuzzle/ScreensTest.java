package com.obnevo.worldpuzzle;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.SharedPreferences;
import android.media.AudioManager;
import android.view.KeyEvent;
import android.view.MotionEvent;

import com.angle.AngleSurfaceView;
import com.obnevo.worldpuzzle.levels.CoinsPuzzle;
import com.obnevo.worldpuzzle.levels.FifteenPuzzle;
import com.obnevo.worldpuzzle.levels.LevelPlay;
import com.obnevo.worldpuzzle.levels.NineSquareLevel;
import com.zaldaren.mind_games_free.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.util.ReflectionHelpers;

import java.lang.reflect.Field;
import java.util.Calendar;

/** The game's own screens and buttons, driven through the running game. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w800dp-h480dp-land")
public class ScreensTest {
	/** Presses a button at its centre; SButton ignores a press within 100 ms (wall clock) of its last one. */
	static void press(GamePlay play, ScreenObject b) throws InterruptedException {
		// SButton's guard reads the wall clock, which frames do not advance, so 110 ms of real
		// sleep is needed to clear its 100 ms.
		Thread.sleep(110);
		play.tap(b.x + b.getWidth() / 2, b.y + b.getHeight() / 2);
	}

	static void key(GamePlay play, int code) {
		play.game.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, code));
		play.game.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, code));
		play.frames(0.1f);
	}

	/**
	 * Builds the preference key of a levels.txt line, for example "2,0,0".
	 */
	static String key(int[] l) {
		return l[0] + "," + l[1] + "," + l[2];
	}

	/** Marks the lines of levels.txt before the given index as opened, as the game's "id,type,seed" flags. */
	static void setOpened(GamePlay play, int upTo) {
		SharedPreferences.Editor e = play.game.getPreferences(0).edit();
		for (int i = 0; i < upTo; i++)
			e.putInt(key(play.field().level_info[i]), 1);
		// commit writes synchronously, so the game can read the flags straight away.
		e.commit();
	}

	static int opened(GamePlay play, int index) {
		return play.game.getPreferences(0).getInt(key(play.field().level_info[index]), 0);
	}

	/** The deterministic win of the Coins level (level id 2). */
	static void winCoins(GamePlay play) {
		// Taps land at cell centres: (1.5, 2.5) is the cell in column 1, row 2.
		play.levelTap(1.5f, 2.5f);
		play.levelTap(2.5f, 2.5f);
		play.levelTap(2.5f, 3.5f);
	}

	static Catalog.Icon[] icons() {
		return Game.mPuzzleUI.mCatalog.mIcons;
	}

	@Test
	public void nextAfterAWinLoadsTheNextUnopenedLevelWithItsDescription() throws Exception {
		GamePlay play = new GamePlay();
		PuzzleUI ui = Game.mPuzzleUI;
		play.open(play.field().getLevel(2));
		// Every line up to and including Coins is opened, so Next must choose a line after it.
		setOpened(play, play.field().getLevel(2) + 1);
		winCoins(play);
		assertTrue(play.won());
		// 1.1 s lets the Next button slide fully in, to y 0.
		play.frames(1.1f);
		assertEquals(0, ui.btnNext.y, 0.01f);

		press(play, ui.btnNext);

		assertTrue(play.field().mActualLevel instanceof NineSquareLevel);
		assertEquals(play.field().mActualLevel.description(), play.prompt());
		assertFalse(play.won()); // the win was the last level's
	}

	@Test
	public void nextWithEveryLevelOpenedShowsNoMoreLevelsAndEndsTheGame() throws Exception {
		GamePlay play = new GamePlay();
		play.open(play.field().getLevel(2));
		// Every line is opened, so Next has no level left to offer.
		setOpened(play, play.field().level_info.length);
		winCoins(play);
		play.frames(1.1f);

		press(play, Game.mPuzzleUI.btnNext);
		assertEquals(play.game.getString(R.string.no_more_levels), play.prompt());
		// The game stays running until the prompt is tapped.
		assertFalse(play.game.isFinishing());
		play.tap(400, 240);
		assertTrue(play.game.isFinishing());
	}

	@Test
	public void resetPutsTheLevelBackAndIsHiddenOnLevelZero() throws Exception {
		GamePlay play = new GamePlay();
		PuzzleUI ui = Game.mPuzzleUI;
		play.start();
		assertFalse(ui.btnReset.isVisible());
		play.field().loadLevel(play.field().getLevel(2));
		play.frames(0.2f);
		assertTrue(ui.btnReset.isVisible());
		// Two of the three winning taps, so the level is partly solved before the reset.
		play.levelTap(1.5f, 2.5f);
		play.levelTap(2.5f, 2.5f);

		press(play, ui.btnReset);
		winCoins(play); // starts again on the coin turned first: only a fresh level allows that

		assertTrue(play.won());
	}

	@Test
	public void helpShowsTheLevelsDescriptionAndCaption() throws Exception {
		GamePlay play = new GamePlay();
		play.open(play.field().getLevel(2));
		assertNull(play.prompt());

		press(play, Game.mPuzzleUI.btnHelp);

		assertEquals(play.game.getString(R.string.coins_text), play.prompt());
		// The caption is the level's name from level_names at its id, 2, followed by " 1".
		assertEquals(play.game.getResources().getStringArray(R.array.level_names)[2] + " 1",
				ToolWait.mInstance.aHeader.mString);
	}

	@Test
	public void catalogShowsEveryLevelScrollsLoadsAnOpenedLevelAndClosesOnATouchOutside() throws Exception {
		GamePlay play = new GamePlay();
		PuzzleUI ui = Game.mPuzzleUI;
		play.start();
		int n = play.field().level_info.length;
		setOpened(play, n);
		press(play, ui.btnMenu);
		// The catalog is shown by being added to the UI and closed by being removed from it.
		assertSame(ui, ui.mCatalog.getParent());
		// There is one icon for each line of levels.txt.
		assertEquals(n, icons().length);
		for (int i = 1; i < n; i++) // five to a row
			assertTrue(i % 5 == 0 ? icons()[i].x == icons()[0].x && icons()[i].y > icons()[i - 5].y
					: icons()[i].x > icons()[i - 1].x && icons()[i].y == icons()[i - 1].y);

		// drag up by 100 px, then let go at speed: the fling scrolls on until the last row is the top one
		float maxScroll = (int) ((n - 1) / 5 * 120 * AngleSurfaceView.rScaleX);
		// maxScroll counts the whole rows above the last one. With 12 levels, (12 - 1) / 5 = 2
		// rows, which is 240 × rScaleX px, cut to an int.
		float y0 = icons()[n - 1].y;
		play.touch(MotionEvent.ACTION_DOWN, 400, 300);
		play.touch(MotionEvent.ACTION_MOVE, 400, 200);
		// The list follows the finger's 100 px unless the scroll limit is smaller.
		assertEquals(y0 - Math.min(100, maxScroll), icons()[n - 1].y, 1);
		play.touch(MotionEvent.ACTION_UP, 400, 200);
		play.frames(2);
		// 2 s of frames lets the fling settle at the limit, within one pixel.
		assertEquals(y0 - maxScroll, icons()[n - 1].y, 1);
		Catalog.Icon last = icons()[n - 1];
		play.tap(last.x + last.w / 2, last.y + last.h / 2);
		// Tapping the last icon loads the last line and closes the catalog.
		assertEquals(n - 1, play.field().mCurrentLevelId);
		assertNull(ui.mCatalog.getParent());

		press(play, ui.btnMenu);
		play.tap(80, 240); // outside the panel
		assertNull(ui.mCatalog.getParent());
	}

	@Test
	public void aLockedLevelOpensFromTheCatalogOnlyOnceADay() throws Exception {
		GamePlay play = new GamePlay();
		PuzzleUI ui = Game.mPuzzleUI;
		play.start();
		press(play, ui.btnMenu);
		Catalog.Icon icon = icons()[play.field().getLevel(1)];
		play.tap(icon.x + icon.w / 2, icon.y + icon.h / 2);
		assertTrue(play.field().mActualLevel instanceof FifteenPuzzle);
		Calendar c = Calendar.getInstance();
		// Calendar months are zero-based, so any January date gives a key of the form
		// "open_<day>_0_<year>".
		String today = "open_" + c.get(Calendar.DAY_OF_MONTH) + "_" + c.get(Calendar.MONTH) + "_" + c.get(Calendar.YEAR);
		assertEquals(1, play.game.getPreferences(0).getInt(today, 0));

		press(play, ui.btnMenu);
		icon = icons()[play.field().getLevel(2)];
		// A second locked level on the same day is refused.
		play.tap(icon.x + icon.w / 2, icon.y + icon.h / 2);

		assertTrue(play.field().mActualLevel instanceof FifteenPuzzle);
		assertSame(ui, ui.mCatalog.getParent());
		// The refusal vibrates, keeps the catalog open and leaves the earlier level loaded.
		assertEquals(100, LevelPlay.vibrated(play));
	}

	@Test
	public void aboutOpensSettingsEndsTheGameAndClosesOnATouchElsewhere() throws Exception {
		GamePlay play = new GamePlay();
		PuzzleUI ui = Game.mPuzzleUI;
		play.start();
		press(play, ui.btnExit);
		assertSame(ui, ui.mAboutDialog.getParent());
		// (60, 60) lies outside the About dialog.
		play.tap(60, 60);
		assertNull(ui.mAboutDialog.getParent());

		press(play, ui.btnExit);
		press(play, ui.mAboutDialog.btnSettings);
		assertNull(ui.mAboutDialog.getParent());
		assertEquals(SettingsActivity.class.getName(),
				shadowOf(play.game).getNextStartedActivity().getComponent().getClassName());

		press(play, ui.btnExit);
		press(play, ui.mAboutDialog.btnExit);
		assertTrue(play.game.isFinishing());
	}

	@Test
	public void keysCloseAboutThenTheCatalogSlideHiddenButtonsSetTheVolumeAndOpenSettings() throws Exception {
		GamePlay play = new GamePlay();
		PuzzleUI ui = Game.mPuzzleUI;
		play.start();
		AudioManager audio = (AudioManager) play.game.getSystemService(Context.AUDIO_SERVICE);
		// Each volume key steps the music stream by one: from 5 up to 6, then down twice to 4.
		audio.setStreamVolume(AudioManager.STREAM_MUSIC, 5, 0);
		key(play, KeyEvent.KEYCODE_VOLUME_UP);
		assertEquals(6, audio.getStreamVolume(AudioManager.STREAM_MUSIC));
		key(play, KeyEvent.KEYCODE_VOLUME_DOWN);
		key(play, KeyEvent.KEYCODE_VOLUME_DOWN);
		assertEquals(4, audio.getStreamVolume(AudioManager.STREAM_MUSIC));

		press(play, ui.btnExit);
		key(play, KeyEvent.KEYCODE_BACK); // closes About and, with hidden buttons on, slides them out
		play.frames(0.6f);
		assertNull(ui.mAboutDialog.getParent());
		// A slid-out button sits past the left edge of the screen.
		assertTrue(ui.btnReset.x < 0);
		// A second Back slides the buttons back in to x 0.
		key(play, KeyEvent.KEYCODE_BACK);
		play.frames(0.6f);
		assertEquals(0, ui.btnReset.x, 0);

		press(play, ui.btnMenu);
		// While the catalog is open, Back closes it.
		key(play, KeyEvent.KEYCODE_BACK);
		assertNull(ui.mCatalog.getParent());

		key(play, KeyEvent.KEYCODE_MENU);
		assertEquals(SettingsActivity.class.getName(),
				shadowOf(play.game).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void backWithNoScreenOpenGoesToTheLevelsBack() {
		GamePlay play = new GamePlay();
		play.open(play.field().getLevel(8)); // peg jumps: back undoes the last jump
		play.levelDrag(1.5f, 0.5f, 3.5f, 0.5f);
		// The board is fetched once, so the later asserts depend on the level changing this same
		// array in place.
		byte[][] board = ReflectionHelpers.getField(play.field().mActualLevel, "mGameMatrix");
		// The board is indexed [x][y]: the peg moved from column 1 to column 3 of row 0.
		assertEquals(0, board[1][0]);
		assertEquals(1, board[3][0]);

		key(play, KeyEvent.KEYCODE_BACK);

		assertEquals(1, board[1][0]);
		assertEquals(0, board[3][0]);
	}

	@Test
	public void theInGameDialogCallsItsButtonsListenersAndHides() throws Exception {
		GamePlay play = new GamePlay();
		PuzzleUI ui = Game.mPuzzleUI;
		play.start();
		int[] clicks = new int[2];
		// s1 and s2 are Dialog's private buttons, reached by reflection. Index b pairs each button
		// with clicks[b].
		Field[] buttons = { Dialog.class.getDeclaredField("s1"), Dialog.class.getDeclaredField("s2") };
		for (int b = 0; b < 2; b++) {
			// The dialog is shown again for each button, because a press hides it.
			ui.showDialog(true, "Title", "Text", "OK", "Cancel", (d, w) -> clicks[0]++, (d, w) -> clicks[1]++);
			play.frames(0.2f);
			assertSame(ui, ui.mDialog.getParent());
			assertEquals("Title", ui.mDialog.aTitle.mString);
			buttons[b].setAccessible(true);
			press(play, (SButton) buttons[b].get(ui.mDialog));
			assertEquals(1, clicks[b]);
			assertNull(ui.mDialog.getParent());
		}
		// A one-button dialog with no listeners, which is then closed with showDialog(false, ...).
		ui.showDialog(true, "Title", "Text", "OK", null, null, null);
		play.frames(0.2f);
		ui.showDialog(false, null, null, null, null, null, null);
		play.frames(0.1f);
		assertNull(ui.mDialog.getParent());
	}

	@Test
	public void aLaterStartContinuesTheSavedLevelWithTheOpenedLevelsKept() {
		GamePlay first = new GamePlay();
		int coins = first.field().getLevel(2);
		first.open(coins);
		// Destroying the first game saves its level. The later game's endLast then stops the first
		// game's threads.
		first.controller.pause().stop().destroy();

		GamePlay later = new GamePlay();
		// A saved level turns the start prompt into a continue prompt.
		assertEquals(later.game.getString(R.string.continue_game), later.prompt());
		later.start();

		assertTrue(later.field().mActualLevel instanceof CoinsPuzzle);
		assertEquals(1, opened(later, 0));
		assertEquals(1, opened(later, coins));
	}
}
