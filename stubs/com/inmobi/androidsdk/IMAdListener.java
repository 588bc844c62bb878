package com.inmobi.androidsdk;

/** Stand-in for InMobi's ad listener. */
public interface IMAdListener {
	void onAdRequestCompleted(IMAdView adView);

	void onAdRequestFailed(IMAdView adView);
}
