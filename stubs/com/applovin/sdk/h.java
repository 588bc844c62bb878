package com.applovin.sdk;

/**
 * Stand-in for the AppLovin SDK's ad fetch task: it gives an ad for a size or a zone id, and fails
 * (code 204, no fill) for an empty zone id.
 */
class h implements Runnable {
	private final AppLovinAdSize size;
	private final String zoneId;
	private final AppLovinAdLoadListener listener;

	h(AppLovinAdSize size, AppLovinAdLoadListener listener, AppLovinSdk sdk) {
		this.size = size;
		this.zoneId = null;
		this.listener = listener;
	}

	h(String zoneId, AppLovinAdLoadListener listener, AppLovinSdk sdk) {
		this.size = null;
		this.zoneId = zoneId;
		this.listener = listener;
	}

	@Override
	public void run() {
		if (zoneId != null && zoneId.length() == 0) {
			listener.failedToReceiveAd(204);
		} else {
			listener.adReceived(new AppLovinAd("<html><body>AppLovin ad "
					+ (zoneId != null ? "zone " + zoneId : size.label) + "</body></html>"));
		}
	}
}
