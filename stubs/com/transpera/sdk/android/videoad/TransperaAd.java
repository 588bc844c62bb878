package com.transpera.sdk.android.videoad;

import android.app.Activity;
import android.app.Dialog;
import android.os.Handler;
import android.os.Looper;
import android.widget.TextView;

/**
 * Stand-in for Transpera's video ad: load reports on the main looper, ready when the app key is
 * given, failed when it is missing or empty; show plays a loaded ad in a full-screen dialog.
 */
public class TransperaAd {
	public interface Listener {
		void onAdReady(TransperaAd ad);

		void onAdFailed(TransperaAd ad);
	}

	private final Activity activity;
	private final String appKey;
	private final String category;
	private Listener listener;
	private boolean ready;

	public TransperaAd(Activity activity, String appKey, String category) {
		this.activity = activity;
		this.appKey = appKey;
		this.category = category;
	}

	public void setListener(Listener listener) {
		this.listener = listener;
	}

	public void load() {
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				ready = appKey != null && appKey.length() > 0;
				if (listener != null) {
					if (ready) {
						listener.onAdReady(TransperaAd.this);
					} else {
						listener.onAdFailed(TransperaAd.this);
					}
				}
			}
		});
	}

	public void show() {
		if (ready) {
			ready = false;
			Dialog dialog = new Dialog(activity, android.R.style.Theme_NoTitleBar_Fullscreen);
			TextView view = new TextView(activity);
			view.setText("Transpera video " + appKey + " " + category);
			dialog.setContentView(view);
			dialog.show();
		}
	}
}
