package com.applovin.sdk;

/** Stand-in for the AppLovin SDK's click tracker: it counts the clicks on each ad. */
class g implements Runnable {
	private final AppLovinAd ad;
	private final AppLovinSdk sdk;

	g(AppLovinAd ad, AppLovinSdk sdk) {
		this.ad = ad;
		this.sdk = sdk;
	}

	@Override
	public void run() {
		String key = "clicks:" + ad.getHtml().hashCode();
		android.content.SharedPreferences settings = sdk.getSettingsManager().a();
		settings.edit().putInt(key, settings.getInt(key, 0) + 1).commit();
	}
}
