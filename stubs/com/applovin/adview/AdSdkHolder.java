package com.applovin.adview;

import com.applovin.sdk.AppLovinSdk;

/** Stand-in for AppLovin's holder of the SDK that an ad view uses. */
class AdSdkHolder {
	final AppLovinSdk sdk;

	AdSdkHolder(AppLovinSdk sdk) {
		this.sdk = sdk;
	}
}
