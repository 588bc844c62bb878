package com.mopub.mobileads;

import android.content.Context;
import android.location.Location;
import android.os.Handler;
import android.os.Looper;
import android.widget.FrameLayout;
import android.widget.TextView;

/**
 * Stand-in for MoPub's banner view: loadAd reports on the main looper, an ad (shown as its text)
 * when the ad unit id is given, a failure when it is missing or empty.
 */
public class MoPubView extends FrameLayout {
	public interface OnAdLoadedListener {
		void OnAdLoaded(MoPubView m);
	}

	public interface OnAdFailedListener {
		void OnAdFailed(MoPubView m);
	}

	private String adUnitId;
	private String keywords;
	private Location location;
	private String response;
	private OnAdLoadedListener loadedListener;
	private OnAdFailedListener failedListener;

	public MoPubView(Context context) {
		super(context);
	}

	public void setAdUnitId(String adUnitId) {
		this.adUnitId = adUnitId;
	}

	public void setLocation(Location location) {
		this.location = location;
	}

	public void setKeywords(String keywords) {
		this.keywords = keywords;
	}

	/**
	 * Does nothing here; in MoPub this turns the banner's automatic refresh on or off.
	 */
	public void setAutorefreshEnabled(boolean enabled) {
	}

	public void setOnAdLoadedListener(OnAdLoadedListener listener) {
		loadedListener = listener;
	}

	public void setOnAdFailedListener(OnAdFailedListener listener) {
		failedListener = listener;
	}

	public void loadAd() {
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				if (adUnitId == null || adUnitId.length() == 0) {
					if (failedListener != null) {
						failedListener.OnAdFailed(MoPubView.this);
					}
					return;
				}
				response = "MoPub ad " + adUnitId + " [" + keywords + "]" + (location == null ? "" : " at " + location);
				TextView view = new TextView(getContext());
				view.setText(response);
				removeAllViews();
				addView(view);
				if (loadedListener != null) {
					loadedListener.OnAdLoaded(MoPubView.this);
				}
			}
		});
	}

	public String getResponseString() {
		return String.valueOf(response);
	}

	public String getClickthroughUrl() {
		return "mopub://click?id=" + adUnitId;
	}

	public void destroy() {
		removeAllViews();
		loadedListener = null;
		failedListener = null;
	}
}
