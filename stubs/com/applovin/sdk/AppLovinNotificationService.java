package com.applovin.sdk;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for AppLovin's notification service: it keeps its listeners by notification type and
 * whether notifications are enabled; no notification comes here.
 */
public class AppLovinNotificationService {
	private final List<AppLovinNotificationType> types = new ArrayList<AppLovinNotificationType>();
	private final List<AppLovinNotificationListener> listeners = new ArrayList<AppLovinNotificationListener>();
	private boolean enabled;

	public void addNotificationListener(AppLovinNotificationType type, AppLovinNotificationListener listener) {
		types.add(type);
		listeners.add(listener);
	}

	public void enableNotifications() {
		enabled = true;
	}
}
