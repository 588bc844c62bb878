/*
 * A list setting of unlocked levels that picks one to load. init reads level strings of three
 * integers from DBUtil and keeps those whose same-named preference is 1. Each kept level is
 * labelled by its name from level_names and its third number plus one, with the first number as
 * its value. A positive close stores the value as force_load, finishes the settings screen and
 * rebuilds the list. With nothing unlocked the setting is disabled.
 */
package com.obnevo.worldpuzzle;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.preference.ListPreference;
import android.util.AttributeSet;

import com.zaldaren.mind_games_free.R;

import java.util.ArrayList;

public class LevelsListPreference extends ListPreference {

	public LevelsListPreference(Context context) {
		super(context);
		init();
	}

	public LevelsListPreference(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}
	
	@Override
	protected Object onGetDefaultValue(TypedArray a, int index) {
		return 0;
	}

	@Override
	protected void onSetInitialValue(boolean restoreValue, Object defaultValue) {
	}


	private void init()
	{
		// Without a game instance the entries stay unset.
		if ( Game.Instance == null ) return;
		
		SharedPreferences preferences = Game.Instance.getPreferences(Context.MODE_PRIVATE);
		ArrayList<String> entries = new ArrayList<String>(); 
		ArrayList<String> entryValues = new ArrayList<String>(); 
		
		String[] levels = DBUtil.getLevels();
		
		int[][] level_info = new int[levels.length][3];
		int i = 0;
		for( String level : levels)
		{
			String []split = level.split(",");
			// Parses each string such as "7,2,0" into {7,2,0}.
			level_info[i++] = new int[] {Integer.parseInt(split[0]),Integer.parseInt(split[1]), Integer.parseInt(split[2])};							
		}
		// A missing name resource ends the scan but keeps the entries found so far.
		try
		{
			
			for ( i = 0 ; i < level_info.length; i++)
			{
				// Key "7,2,0" set to 1 gives entry "<name 2> (1)" with value "7".
				if ( preferences.getInt( level_info[i][0]+","+level_info[i][1]+","+level_info[i][2], 0) == 1 )
				{
					entries.add(Game.r.getStringArray(R.array.level_names)[level_info[i][1]]+" ("+(level_info[i][2]+1)+")");
					entryValues.add( ""+level_info[i][0]);
				}
			}
		}
		catch (Resources.NotFoundException ex)
		{
			// keep the entries collected so far
		}
		
		if ( entries.size() > 0 )
		{
			CharSequence [] cs = new CharSequence[entries.size()];
			CharSequence [] csv = new CharSequence[entryValues.size()];
			
			for ( i = 0 ; i< entries.size(); i++)
			{
				cs[i] = entries.get(i);
				csv[i] = entryValues.get(i);
			}
			this.setEntries(cs);
			this.setEntryValues(csv);
			this.setEnabled(true);
		}
		else
		{
			this.setEnabled(false);
		}

		
	}
	private void updatePreference(int newValue) {
		
	}
	
	

	@Override
	protected void onDialogClosed(boolean positiveResult) {
		super.onDialogClosed(positiveResult);
		if (!positiveResult) {
			return;
		}
		if ( Game.Instance == null ) return;
		
		int value = 0;
		
		if (this.getValue() == null ) return;
		
		value = Integer.parseInt(this.getValue());
			
		SharedPreferences preferences = Game.Instance.getPreferences(Context.MODE_PRIVATE);

		SharedPreferences.Editor edit =
		    preferences.edit();
		
		edit.putInt("force_load", value);
		// commit writes synchronously before the settings screen is finished.
		edit.commit();
		
		SettingsActivity.Instance.finish();
		
		init();
	}

}
