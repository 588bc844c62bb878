package com.yume.android.sdk;

import android.app.Activity;
import android.app.Dialog;
import android.os.Handler;
import android.os.Looper;
import android.widget.TextView;

/**
 * Stand-in for the YuMe video ad SDK: prefetchAd reports on the main looper, ready when the domain
 * id is given, failed when it is missing or empty; showAd plays a fetched ad in a full-screen
 * dialog. No request leaves the device.
 */
public class YuMeSDK {
	public interface Listener {
		void onAdReady();

		void onAdFailed();
	}

	private final Activity activity;
	private final String domainId;
	private final String adServer;
	private Listener listener;
	private boolean ready;

	public YuMeSDK(Activity activity, String domainId, String adServer) {
		this.activity = activity;
		this.domainId = domainId;
		this.adServer = adServer;
	}

	public void setListener(Listener listener) {
		this.listener = listener;
	}

	public void prefetchAd() {
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				ready = domainId != null && domainId.length() > 0;
				if (listener != null) {
					if (ready) {
						listener.onAdReady();
					} else {
						listener.onAdFailed();
					}
				}
			}
		});
	}

	public void showAd() {
		if (ready) {
			ready = false;
			Dialog dialog = new Dialog(activity, android.R.style.Theme_NoTitleBar_Fullscreen);
			TextView view = new TextView(activity);
			view.setText("YuMe video " + domainId + " from " + adServer);
			dialog.setContentView(view);
			dialog.show();
		}
	}
}
