package com.Leadbolt;

/** Stand-in for Leadbolt's ad listener. */
public interface AdListener {
	void onAdClicked();

	void onAdClosed();

	void onAdCompleted();

	void onAdFailed();

	void onAdLoaded();

	void onAdProgress();
}
