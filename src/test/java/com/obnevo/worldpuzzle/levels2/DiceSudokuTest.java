package com.obnevo.worldpuzzle.levels2;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import com.obnevo.worldpuzzle.GamePlay;
import com.obnevo.worldpuzzle.levels.LevelPlay;
import com.obnevo.worldpuzzle.levels.BaseLevel;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w800dp-h480dp-land")
public class DiceSudokuTest {
	private final GamePlay play = new GamePlay();

	@Test
	public void latinSquareWinsWithTheDiagonalHidden() {
		LevelPlay.open(play, 14);
		// Taps the seven cells of the diagonal, from 0,0 to 6,6.
		for (int i = 0; i < 7; i++)
			play.levelTap(i + .5f, i + .5f);
		// The win comes only after the 2.1 s of frames.
		assertFalse(play.won());
		play.frames(2.1f);
		assertTrue(play.won());
	}

	@Test
	public void sudokuWinsWithTheMissingNinePicked() {
		LevelPlay.open(play, 15);
		play.levelTap(4.8f, 4.8f);
		// Picks the nine for the cell tapped before it.
		play.levelTap(11.05f, 3.55f);
		play.frames(2.1f);
		assertTrue(play.won());
	}

	@Test
	public void trackWinsWithTheDiceTakenInOrder() {
		LevelPlay.open(play, 16);
		play.levelTap(0.5f, 0.5f);
		play.levelTap(1.5f, 0.5f);
		play.frames(2.1f);
		assertTrue(play.won());
	}

	@Test
	public void sudokuStoreLinkOpensTheMarketPage() {
		BaseLevel level = LevelPlay.open(play, 15);
		// The store link lies left of the board.
		assertNotNull(level.getSpriteMidByPos(-2, 5, null));
		play.levelTap(-2, 5);
		LevelPlay.assertStorePage(play, "com.obnevo.sudoku");
		// The link is gone once tapped.
		assertNull(level.getSpriteMidByPos(-2, 5, null));
	}

	@Test
	public void sudokuStoreLinkWithNoStoreLeavesTheGameRunning() {
		// With this, Robolectric's startActivity throws ActivityNotFoundException when no activity
		// takes the intent, as with no store.
		shadowOf(play.game.getApplication()).checkActivities(true);
		LevelPlay.open(play, 15);
		// The tap on the link must not stop the level from being won.
		play.levelTap(-2, 5);
		play.levelTap(4.8f, 4.8f);
		play.levelTap(11.05f, 3.55f);
		play.frames(2.1f);
		assertTrue(play.won());
	}

	@Test
	public void sudokuStoreLinkIsHiddenWhenTheAppIsInstalled() {
		// Installed before the level opens.
		LevelPlay.install(play, "com.obnevo.sudoku");
		BaseLevel level = LevelPlay.open(play, 15);
		assertNull(level.getSpriteMidByPos(-2, 5, null));
	}
}
