package com.jumptap.adtag;

/** Stand-in for Jumptap's ad view listener. */
public interface JtAdViewListener {
	void onNoAdFound(JtAdView ad, int extRequestCode);

	void onNewAd(JtAdView ad, int extRequestCode, String adType);

	void onInterstitialDismissed(JtAdView ad, int extRequestCode);

	void onFocusChange(JtAdView ad, int extRequestCode, boolean hasFocus);

	void onAdError(JtAdView ad, int extRequestCode, int errorCode);
}
