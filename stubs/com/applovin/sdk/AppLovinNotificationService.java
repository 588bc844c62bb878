package com.applovin.sdk;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for AppLovin's notification service: once enabled, each notification goes to the
 * listeners of its type.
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

	void notify(AppLovinNotificationType type, String text) {
		for (int i = 0; enabled && i < listeners.size(); i++) {
			if (types.get(i) == type) {
				listeners.get(i).onNotification(text);
			}
		}
	}
}
