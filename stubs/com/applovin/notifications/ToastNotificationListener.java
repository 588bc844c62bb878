package com.applovin.notifications;

import android.content.Context;

import com.applovin.sdk.AppLovinNotificationListener;

/** Stand-in for AppLovin's toast listener. */
class ToastNotificationListener implements AppLovinNotificationListener {
	ToastNotificationListener(Context context) {
	}
}
