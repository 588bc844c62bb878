package com.zaldaren.ad;

import android.app.Activity;

import com.zaldaren.ad.utils.AdUtils;

import java.lang.ref.WeakReference;

/**
 * Fetches one house ad from AdUtils.adURL and shows it in the AdLayout on the UI thread, in the
 * layout's colours; then the next load waits the manager's time cycle.
 */
class LoadAdRunnable implements Runnable {
	/**
	 * Weak, so a pending load does not keep the layout alive; run then returns without scheduling
	 * another load.
	 */
	private final WeakReference<AdLayout> adLayoutReference;
	private final int textColor;
	private final int bgColor;
	private final int age;
	private final String gender;
	private final String lat;
	private final String lon;

	LoadAdRunnable(AdLayout adLayout, int textColor, int bgColor, int age, String gender, String lat, String lon) {
		this.adLayoutReference = new WeakReference<AdLayout>(adLayout);
		this.textColor = textColor;
		this.bgColor = bgColor;
		this.age = age;
		this.gender = gender;
		this.lat = lat;
		this.lon = lon;
	}

	@Override
	public void run() {
		final AdLayout adLayout = adLayoutReference.get();
		if (adLayout == null || adLayout.getAdManager() == null) {
			return;
		}
		Activity activity = adLayout.getActivityReference().get();
		if (activity == null) {
			return;
		}
		AdManager manager = adLayout.getAdManager();
		// Argument order must match the placeholders in AdUtils.adURL.
		final String url = String.format(AdUtils.adURL, AdUtils.getDefaultWidth(activity),
				AdUtils.getDefaultHeight(activity), manager.order, manager.userID, manager.appID, manager.version,
				AdUtils.getDeviceID(activity), age, gender, lat, lon, AdUtils.LIB_VERSION, manager.testMode);
		String body = AdManager.request(url, adLayout.getUserAgent());
		// A body of only whitespace counts as empty.
		AdManager.isResponseNull = body == null || body.trim().length() == 0;
		final String html = AdManager.isResponseNull ? "" : String.format(
				"<html><body style=\"margin:0;background-color:#%06X;color:#%06X\">%s</body></html>",
				bgColor & 0xFFFFFF, textColor & 0xFFFFFF, body);
		// View calls go to the UI thread. The next load is scheduled even after an empty answer,
		// so the cycle keeps running.
		activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				adLayout.setResponseUrl(url);
				adLayout.showReceivedAd(html);
				adLayout.loadAdDelayed();
			}
		});
	}
}
