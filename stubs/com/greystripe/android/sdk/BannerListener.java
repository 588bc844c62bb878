package com.greystripe.android.sdk;

/** Stand-in for Greystripe's banner listener. */
public interface BannerListener {
	void onReceivedAd(BannerView view);

	void onFailedToReceiveAd(BannerView view);
}
