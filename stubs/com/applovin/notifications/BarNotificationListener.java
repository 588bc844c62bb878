package com.applovin.notifications;

import android.content.Context;
import android.widget.Toast;

import com.applovin.sdk.AppLovinNotificationListener;

/** Stand-in for AppLovin's bar listener: it shows each notification as the factory's bar. */
class BarNotificationListener implements AppLovinNotificationListener {
	private final AppLovinBarNotificationFactory factory;
	private final Context context;

	BarNotificationListener(AppLovinBarNotificationFactory factory, Context context) {
		this.factory = factory;
		this.context = context;
	}

	@Override
	public void onNotification(String text) {
		Toast toast = new Toast(context);
		toast.setView(factory.createBar(context, text));
		toast.show();
	}
}
