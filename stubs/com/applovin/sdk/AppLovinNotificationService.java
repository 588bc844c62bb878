package com.applovin.sdk;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Stand-in for AppLovin's notification service: it keeps its listeners by notification type and
 * whether notifications are enabled; no notification comes here.
 */
public class AppLovinNotificationService {
	private final Map<AppLovinNotificationType, AppLovinNotificationListener> listeners = new LinkedHashMap<AppLovinNotificationType, AppLovinNotificationListener>();
	private boolean enabled;

	public void addNotificationListener(AppLovinNotificationType type, AppLovinNotificationListener listener) {
		listeners.put(type, listener);
	}

	public void enableNotifications() {
		enabled = true;
	}

	/** The listeners by type once notifications are enabled; none before. */
	public Map<AppLovinNotificationType, AppLovinNotificationListener> getEnabledListeners() {
		return enabled ? Collections.unmodifiableMap(listeners) : Collections.<AppLovinNotificationType, AppLovinNotificationListener>emptyMap();
	}
}
