package com.applovin.adview;

import com.applovin.sdk.AppLovinSdk;

/** Stand-in for AppLovin's holder of the SDK that an ad view uses. */
class AdSdkHolder {
	AppLovinSdk sdk;
}
