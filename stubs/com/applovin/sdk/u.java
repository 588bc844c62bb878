package com.applovin.sdk;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;

/** Stand-in for the AppLovin SDK's social opt-in prompt: the answer is stored as the decision. */
class u implements Runnable {
	private final Activity activity;
	private final AppLovinSdk sdk;

	u(Activity activity, AppLovinSdk sdk) {
		this.activity = activity;
		this.sdk = sdk;
	}

	@Override
	public void run() {
		new AlertDialog.Builder(activity).setMessage("Show ads from your friends?")
				.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						store(AppLovinSdk.a);
					}
				}).setNegativeButton("No", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						store(AppLovinSdk.b);
					}
				}).show();
	}

	private void store(String decision) {
		sdk.getSettingsManager().a().edit().putString(af.o.key, decision).commit();
	}
}
