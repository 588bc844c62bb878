package com.millennialmedia.android;

import android.app.Activity;
import android.app.Dialog;
import android.location.Location;
import android.os.Handler;
import android.os.Looper;
import android.widget.FrameLayout;
import android.widget.TextView;

import java.util.Hashtable;

/**
 * Stand-in for Millennial Media's ad view. callForAd (banner) and fetch (interstitial cache)
 * report on the main looper: an ad when the APID is given, a failure when it is missing or empty.
 * display shows a cached ad in a full-screen dialog.
 */
public class MMAdView extends FrameLayout {
	public interface MMAdListener {
		void MMAdReturned(MMAdView adview);

		void MMAdFailed(MMAdView adview);

		void MMAdClickedToNewBrowser(MMAdView adview);

		void MMAdClickedToOverlay(MMAdView adview);

		void MMAdOverlayLaunched(MMAdView adview);

		void MMAdRequestIsCaching(MMAdView adview);

		void MMAdCachingCompleted(MMAdView adview, boolean success);
	}

	private final Activity activity;
	private final String apid;
	private final Hashtable<String, String> meta;
	private MMAdListener listener;
	private Location location;
	private boolean cached;

	/**
	 * adType and refreshInterval are ignored here; Millennial Media's view uses them for its ads.
	 */
	public MMAdView(Activity activity, String apid, String adType, int refreshInterval, Hashtable<String, String> meta) {
		super(activity);
		this.activity = activity;
		this.apid = apid;
		this.meta = meta;
	}

	public MMAdView(Activity activity, String apid, String adType, boolean accelerate, Hashtable<String, String> meta) {
		super(activity);
		this.activity = activity;
		this.apid = apid;
		this.meta = meta;
	}

	public void setListener(MMAdListener listener) {
		this.listener = listener;
	}

	public void updateUserLocation(Location location) {
		this.location = location;
	}

	private String adText() {
		if (apid == null || apid.length() == 0) {
			return null;
		}
		return "Millennial ad " + apid + " " + meta + (location == null ? "" : " at " + location);
	}

	public void callForAd() {
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				String text = adText();
				if (text != null) {
					TextView view = new TextView(getContext());
					view.setText(text);
					removeAllViews();
					addView(view);
				}
				if (listener != null) {
					if (text != null) {
						listener.MMAdReturned(MMAdView.this);
					} else {
						listener.MMAdFailed(MMAdView.this);
					}
				}
			}
		});
	}

	public boolean check() {
		return cached;
	}

	public void fetch() {
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				cached = adText() != null;
				if (listener != null) {
					if (cached) {
						listener.MMAdCachingCompleted(MMAdView.this, true);
					} else {
						listener.MMAdFailed(MMAdView.this);
					}
				}
			}
		});
	}

	public void display() {
		if (cached) {
			cached = false;
			Dialog dialog = new Dialog(activity, android.R.style.Theme_NoTitleBar_Fullscreen);
			TextView view = new TextView(activity);
			view.setText(adText());
			dialog.setContentView(view);
			dialog.show();
		}
	}
}
