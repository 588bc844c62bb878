package com.obnevo.worldpuzzle.levels;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.os.Vibrator;

import com.obnevo.worldpuzzle.FieldLayout;
import com.obnevo.worldpuzzle.GamePlay;

/** Shared by the level tests: opens a level by its id as the game does, and tells what the game did. */
public final class LevelPlay {
	private LevelPlay() {
	}

	/** Starts the game and opens the level with this id of levels.txt. */
	@SuppressWarnings("unchecked")
	public static <T extends BaseLevel> T open(GamePlay play, int id) {
		return (T) play.open(play.field().getLevel(id));
	}

	/** A loss plays the evil laugh. */
	public static boolean laughed() {
		return FieldLayout.sndEvilLaff.isPlaying();
	}

	/** Length of the last vibration, 0 if none. */
	public static long vibrated(GamePlay play) {
		return shadowOf((Vibrator) play.game.getSystemService(Context.VIBRATOR_SERVICE)).getMilliseconds();
	}

	/** Row 0 of a board indexed [x][y]. */
	static byte[] row(byte[][] matrix) {
		byte[] row = new byte[matrix.length];
		for (int x = 0; x < matrix.length; x++) row[x] = matrix[x][0];
		return row;
	}

	/**
	 * Drops the splash piece of grid cell 0,0 20 units right of and below its home, holding it at
	 * its point nearest the middle of the screen, clear of the corner buttons; returns the piece held.
	 */
	public static Sprite dropSplashPieceNearHome(GamePlay play, SplashLevel level) {
		SplashLevel.SplashSprite piece = level.mGridPuzzles[0][0];
		float grabX = Math.max(piece.x + 1, Math.min(400, piece.x + piece.w - 1));
		float grabY = Math.max(piece.y + 1, Math.min(240, piece.y + piece.h - 1));
		piece = (SplashLevel.SplashSprite) level.getSpriteByPos(grabX, grabY);
		float homeX = piece.finalX - piece.shiftX, homeY = piece.finalY - piece.shiftY;
		play.levelDrag(grabX, grabY, homeX + grabX - piece.x + 20, homeY + grabY - piece.y + 20);
		return piece;
	}

	/** Installs another app on the device, as the store links look for it. */
	public static void install(GamePlay play, String packageName) {
		PackageInfo info = new PackageInfo();
		info.packageName = packageName;
		info.applicationInfo = new ApplicationInfo();
		info.applicationInfo.packageName = packageName;
		shadowOf(play.game.getPackageManager()).installPackage(info);
	}

	/** The activity the game started last is the store page of this app. */
	public static void assertStorePage(GamePlay play, String packageName) {
		Intent intent = shadowOf(play.game).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, intent.getAction());
		assertEquals("market://details?id=" + packageName, intent.getDataString());
	}
}
