package com.pontiflex.mobile.webview.sdk;

import android.app.Application;

/** Stand-in for Pontiflex's factory: it makes the process's AdManager. */
public class AdManagerFactory {
	public static IAdManager createInstance(Application application) {
		AdManager.instance = new AdManager(application);
		return AdManager.instance;
	}
}
