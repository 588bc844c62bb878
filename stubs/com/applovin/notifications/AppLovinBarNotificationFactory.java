package com.applovin.notifications;

/** Stand-in for AppLovin's factory of the bar that shows a notification. */
public interface AppLovinBarNotificationFactory {
}
