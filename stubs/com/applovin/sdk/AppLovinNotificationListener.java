package com.applovin.sdk;

/** Stand-in for AppLovin's notification listener: it is handed each notification's text. */
public interface AppLovinNotificationListener {
	void onNotification(String text);
}
