package com.google.ads;

import android.app.Activity;
import android.app.Dialog;
import android.os.Handler;
import android.os.Looper;
import android.widget.TextView;

/**
 * Stand-in for the AdMob SDK's interstitial: loadAd reports on the main looper like AdView; show
 * puts a loaded ad's text in a full-screen dialog.
 */
public class InterstitialAd implements Ad {
	private final Activity activity;
	private final String adUnitId;
	private AdListener listener;
	private String text;

	public InterstitialAd(Activity activity, String adUnitId) {
		this.activity = activity;
		this.adUnitId = adUnitId;
	}

	@Override
	public void setAdListener(AdListener listener) {
		this.listener = listener;
	}

	public void loadAd(final AdRequest request) {
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				text = request.adText(adUnitId);
				if (listener != null) {
					if (text != null) {
						listener.onReceiveAd(InterstitialAd.this);
					} else {
						listener.onFailedToReceiveAd(InterstitialAd.this, AdRequest.ErrorCode.INVALID_REQUEST);
					}
				}
			}
		});
	}

	public void show() {
		if (text != null) {
			Dialog dialog = new Dialog(activity, android.R.style.Theme_NoTitleBar_Fullscreen);
			TextView view = new TextView(activity);
			view.setText(text);
			dialog.setContentView(view);
			dialog.show();
		}
	}
}
