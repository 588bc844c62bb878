package com.applovin.sdk;

/** Stand-in for the AppLovin SDK's conversion poster: it records the conversion and stores that it was tracked. */
class N implements Runnable {
	private final AppLovinSdk sdk;

	N(AppLovinSdk sdk) {
		this.sdk = sdk;
	}

	@Override
	public void run() {
		sdk.tracked.add("conversion");
		sdk.getSettingsManager().a().edit().putBoolean("conversion_tracked", true).commit();
	}
}
