package com.applovin.notifications;

import android.content.Context;

/** Stand-in for AppLovin's default bar factory. */
public class DefaultBarNotificationFactory implements AppLovinBarNotificationFactory {
	public DefaultBarNotificationFactory(Context context) {
	}
}
