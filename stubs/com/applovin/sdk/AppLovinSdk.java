package com.applovin.sdk;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Stand-in for the AppLovin SDK: one per process, with its ad and notification services, its task
 * manager (tasks run on the main looper) and its settings (kept in the app's preferences). The
 * static a and b are the stored opt-in decisions, accepted and declined. It keeps what it tracked
 * (clicks and the conversion), as its server would get it.
 */
public class AppLovinSdk {
	public static String a = "accepted";
	public static String b = "declined";

	private static AppLovinSdk instance;

	private final Context context;
	private final SharedPreferences settings;
	private final AppLovinAdService adService = new AppLovinAdService(this);
	private final AppLovinNotificationService notificationService = new AppLovinNotificationService();
	private final TaskManager taskManager = new TaskManager();
	final List<String> tracked = new ArrayList<String>();

	private AppLovinSdk(Context context) {
		this.context = context.getApplicationContext();
		settings = this.context.getSharedPreferences("applovin.sdk", Context.MODE_PRIVATE);
	}

	public static AppLovinSdk getInstance(Context context) {
		if (instance == null || instance.context != context.getApplicationContext()) {
			instance = new AppLovinSdk(context);
		}
		return instance;
	}

	public AppLovinAdService getAdService() {
		return adService;
	}

	public AppLovinNotificationService getNotificationService() {
		return notificationService;
	}

	/** What was tracked, in order: "click <ad html>" and "conversion". */
	public List<String> getTracked() {
		return Collections.unmodifiableList(tracked);
	}

	public boolean hasCriticalErrors() {
		return false;
	}

	TaskManager a() {
		return taskManager;
	}

	Object a(af setting) {
		return settings.getString(setting.key, null);
	}

	SettingsManager getSettingsManager() {
		return new SettingsManager(settings);
	}
}
