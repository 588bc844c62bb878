package com.applovin.notifications;

import android.content.Context;

import com.applovin.sdk.AppLovinNotificationListener;

/** Stand-in for AppLovin's bar listener, made with its bar factory. */
class BarNotificationListener implements AppLovinNotificationListener {
	BarNotificationListener(AppLovinBarNotificationFactory factory, Context context) {
	}
}
