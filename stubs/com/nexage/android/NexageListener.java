package com.nexage.android;

/** Stand-in for Nexage's ad listener. */
public interface NexageListener {
	void onReceiveAd(NexageBaseAdView view);

	void onFailedToReceiveAd(NexageBaseAdView view);

	void onDisplayAd(NexageBaseAdView view);
}
