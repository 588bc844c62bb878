package com.applovin.sdk;

import android.util.Log;

/** Stand-in for the AppLovin SDK's logger. */
public class Logger {
	public void error(String tag, String message, Throwable throwable) {
		Log.e(tag, message, throwable);
	}
}
