package com.applovin.adview;

import android.app.Activity;

import com.applovin.sdk.AppLovinSdk;

/** Stand-in for AppLovin's interstitial: show opens an ad dialog on the UI thread. */
public class AppLovinInterstitialAd {
	public static void show(Activity activity) {
		activity.runOnUiThread(new ShowAdDialogRunnable(AppLovinSdk.getInstance(activity), activity));
	}
}
