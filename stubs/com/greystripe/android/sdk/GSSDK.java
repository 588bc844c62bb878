package com.greystripe.android.sdk;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.widget.TextView;

/**
 * Stand-in for the Greystripe SDK: initialize keeps the app id for the app; displayAd shows a
 * full-screen ad for it, and fails without one.
 */
public class GSSDK {
	static GSSDK instance;

	final Context context;
	final String appId;

	private GSSDK(Context context, String appId) {
		this.context = context;
		this.appId = appId;
	}

	public static GSSDK initialize(Context context, String appId) {
		instance = new GSSDK(context.getApplicationContext(), appId);
		return instance;
	}

	public boolean displayAd(Activity activity) {
		if (appId == null || appId.length() == 0) {
			return false;
		}
		Dialog dialog = new Dialog(activity, android.R.style.Theme_NoTitleBar_Fullscreen);
		TextView view = new TextView(activity);
		view.setText("Greystripe ad " + appId);
		dialog.setContentView(view);
		dialog.show();
		return true;
	}
}
