/*
 * Copies the app's boolean options from the default preferences file into static flags and stops
 * the field's music when sound is off. It also runs a pending level load once: a force_load value
 * of 0 or more in the game activity's preferences is reset to -1 and committed before that level
 * is loaded.
 */
package com.obnevo.worldpuzzle;

import android.content.Context;
import android.content.SharedPreferences;

public class Settings {
	public static boolean USE_VIBRO;
	public static boolean USE_TAP_JOY;
	public static boolean USE_SOUND;
	public static boolean USE_OLD_ADD;
	public static boolean HIDE_BUTTONS;

	public static void initSettingsListener(Context c) {
		SharedPreferences csp = c.getSharedPreferences(c.getPackageName() + "_preferences", Context.MODE_PRIVATE);
		USE_VIBRO = csp.getBoolean("USE_VIBRO", true);
		USE_SOUND = csp.getBoolean("USE_SOUND", true);
		USE_OLD_ADD = csp.getBoolean("USE_OLD_ADD", false);
		USE_TAP_JOY = csp.getBoolean("USE_TAP_JOY", true);
		HIDE_BUTTONS = csp.getBoolean("HIDE_BUTTONS", true);
		try {

			// Any exception while stopping the music is swallowed, so the flags above stay loaded.
			if (!USE_SOUND)
				Game.mPuzzleUI.mField.stopMusic();
		} catch (Exception e) {;}
		if (Game.Instance!=null) {
			SharedPreferences p = Game.Instance.getPreferences(Context.MODE_PRIVATE);
			int level = p.getInt("force_load", -1);
			if (level>-1) {
				SharedPreferences.Editor e = p.edit();
				e.putInt("force_load", -1);
				e.commit();
				Game.mPuzzleUI.mField.mCurrentLevelId = level;
				Game.mPuzzleUI.mField.loadLevel(Game.mPuzzleUI.mField.getLevel(level));								
			}
		}
	}	
}
