package com.obnevo.worldpuzzle.levels2;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;

import com.obnevo.worldpuzzle.GamePlay;

/** Shared steps of the level 9-17 tests. */
final class LevelPlay {
	/** Starts the game and opens the level with this id of levels.txt. */
	static GamePlay open(int id) {
		GamePlay play = new GamePlay();
		play.open(play.field().getLevel(id));
		return play;
	}

	/** Installs another app on the device, as the store links look for it. */
	static void install(GamePlay play, String packageName) {
		PackageInfo info = new PackageInfo();
		info.packageName = packageName;
		info.applicationInfo = new ApplicationInfo();
		info.applicationInfo.packageName = packageName;
		shadowOf(play.game.getPackageManager()).installPackage(info);
	}

	/** The activity the game started last is the store page of this app. */
	static void assertStorePage(GamePlay play, String packageName) {
		Intent intent = shadowOf(play.game).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, intent.getAction());
		assertEquals("market://details?id=" + packageName, intent.getDataString());
	}
}
