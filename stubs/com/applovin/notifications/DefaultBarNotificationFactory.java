package com.applovin.notifications;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.widget.TextView;

/** Stand-in for AppLovin's default bar: the notification's text, white on dark grey. */
public class DefaultBarNotificationFactory implements AppLovinBarNotificationFactory {
	public DefaultBarNotificationFactory(Context context) {
	}

	@Override
	public View createBar(Context context, String text) {
		TextView bar = new TextView(context);
		bar.setText(text);
		bar.setTextColor(Color.WHITE);
		bar.setBackgroundColor(Color.DKGRAY);
		return bar;
	}
}
