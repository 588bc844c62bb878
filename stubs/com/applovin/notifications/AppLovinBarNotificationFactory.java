package com.applovin.notifications;

import android.content.Context;
import android.view.View;

/** Stand-in for AppLovin's factory of the bar that shows a notification. */
public interface AppLovinBarNotificationFactory {
	View createBar(Context context, String text);
}
