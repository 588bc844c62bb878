package com.applovin.sdk;

/** Stand-in for the AppLovin SDK's click tracker: it records the click on the ad. */
class g implements Runnable {
	private final AppLovinAd ad;
	private final AppLovinSdk sdk;

	g(AppLovinAd ad, AppLovinSdk sdk) {
		this.ad = ad;
		this.sdk = sdk;
	}

	@Override
	public void run() {
		sdk.tracked.add("click " + ad.getHtml());
	}
}
