/*
 * Preference screen built from R.xml.preferences whose reset_progress item opens a yes/no dialog
 * with id 100. Confirming builds one key per entry of DBUtil.getLevels() and removes each key from
 * the game activity's preferences. It then sets force_load to 0, which
 * Settings.initSettingsListener turns into a load of level 0, and finishes this activity.
 * DeleteRecursive removes a file tree depth-first.
 */
package com.obnevo.worldpuzzle;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.os.Bundle;
import android.preference.Preference;
import android.preference.PreferenceActivity;

import com.zaldaren.mind_games_free.R;

import java.io.File;

public class SettingsActivity extends PreferenceActivity {
	public static SettingsActivity Instance;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		addPreferencesFromResource(R.xml.preferences);
		findPreference("reset_progress").setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
			public boolean onPreferenceClick(Preference preference) {
				showDialog(100);
				return true;
			}
		});
		// Stored statically so the dialog's anonymous listener can call finish on this activity.
		Instance = this;
	}
	
	@Override
	protected Dialog onCreateDialog(int i) {
		Resources r = getResources();
		Dialog d = null;
		switch(i) {
		case 100:
			// Title and message come from Game.r, while the button labels come from this
			// activity's own resources.
			d = new AlertDialog.Builder(this).setTitle(Game.r.getString(R.string.warning))
			.setMessage(Game.r.getString(R.string.reset_text_info))
			.setPositiveButton(r.getString(R.string.yes), new DialogInterface.OnClickListener() {
		              
				public void onClick(DialogInterface dialog, int whichButton) {

					SharedPreferences p = Game.Instance.getPreferences(Context.MODE_PRIVATE);
					String[] levels = DBUtil.getLevels();
					int level_info[][] = new int[levels.length][3];
					int idx = 0;
					for (String ll : levels) {
						// Only the first three fields are used and are reparsed as ints: the entry
						// "3,07,2,x" yields the key "3,7,2". A non-numeric field makes parseInt
						// throw.
						String d[] = ll.split(",");
						level_info[idx++] = new int[] {Integer.parseInt(d[0]), Integer.parseInt(d[1]), Integer.parseInt(d[2])};
					}
			          SharedPreferences.Editor e = p.edit();
			          for(int[] linf : level_info)
			        	  e.remove(""+linf[0]+","+linf[1]+","+linf[2]);
			          // 0 is the level id that the next initSettingsListener call loads, after
			          // resetting this key to -1.
			          e.putInt("force_load", 0); 
			          e.commit();
			          Instance.finish();
					
				}
			})
			.setNegativeButton(r.getString(R.string.no), new DialogInterface.OnClickListener() {
		              
				public void onClick(DialogInterface dialog, int whichButton) {
					/* User clicked Cancel */
				    return;
				    }
			   	    }).create();
			break;
		} 
		return d;
	}
	
	/**
	 * Children are deleted before their directory, because File.delete cannot remove a directory
	 * that still has contents.
	 */
	void DeleteRecursive(File fileOrDirectory) {
        if (fileOrDirectory.isDirectory())
            for (File child : fileOrDirectory.listFiles())
                DeleteRecursive(child);

        fileOrDirectory.delete();
}
}
