package com.smaato.soma;

/** Stand-in for Smaato's ad listener. */
public interface AdListener {
	void onReceiveAd(BannerView banner, BannerStatus status);
}
