package com.zaldaren.ad;

import com.zaldaren.ad.utils.AdUtils;

import java.lang.ref.WeakReference;

/**
 * Asks the house-ad server for the app's settings (AdUtils.paramsURL answers with the time cycle in
 * seconds) and gives the AdLayout its AdManager; a failed or unreadable answer keeps the default
 * cycle.
 */
class ManagerInitRunnable implements Runnable {
	private final WeakReference<AdLayout> adLayoutReference;
	private final String userID;
	private final String appID;
	private final String version;
	private final int order;
	private final boolean testMode;

	ManagerInitRunnable(AdLayout adLayout, String userID, String appID, String version, int textColor, int order,
			boolean testMode) {
		this.adLayoutReference = new WeakReference<AdLayout>(adLayout);
		this.userID = userID;
		this.appID = appID;
		this.version = version;
		this.order = order;
		this.testMode = testMode;
	}

	@Override
	public void run() {
		AdLayout adLayout = adLayoutReference.get();
		// Without a layout no manager is created.
		if (adLayout == null) {
			return;
		}
		int timeCycle = AdUtils.DEFAULT_TIMEOUT;
		String body = AdManager.request(String.format(AdUtils.paramsURL, appID, version, AdUtils.LIB_VERSION),
				adLayout.getUserAgent());
		try {
			if (body != null) {
				// trim lets "30\n" parse as 30; the value is used without a range check.
				timeCycle = Integer.parseInt(body.trim());
			}
		} catch (NumberFormatException e) {
			// no number: keep the default cycle
		}
		// A manager is set even when the request fails, so LoadAdRunnable's null check passes
		// afterwards.
		adLayout.setAdManager(new AdManager(userID, appID, version, order, testMode, timeCycle));
	}
}
