package com.applovin.sdk;

import android.content.SharedPreferences;

/** Stand-in for the AppLovin SDK's settings manager: a() gives its preferences. */
class SettingsManager {
	private final SharedPreferences settings;

	SettingsManager(SharedPreferences settings) {
		this.settings = settings;
	}

	SharedPreferences a() {
		return settings;
	}
}
