package com.applovin.notifications;

import android.content.Context;
import android.widget.Toast;

import com.applovin.sdk.AppLovinNotificationListener;

/** Stand-in for AppLovin's toast listener: it shows each notification as a toast. */
class ToastNotificationListener implements AppLovinNotificationListener {
	private final Context context;

	ToastNotificationListener(Context context) {
		this.context = context;
	}

	@Override
	public void onNotification(String text) {
		Toast.makeText(context, text, Toast.LENGTH_LONG).show();
	}
}
