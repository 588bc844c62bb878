package com.inmobi.androidsdk;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.widget.FrameLayout;
import android.widget.TextView;

/**
 * Stand-in for InMobi's banner view: loadNewAd reports on the main looper, an ad (shown as its
 * text) when the app id is given, a failure when it is missing or empty.
 */
public class IMAdView extends FrameLayout {
	public static final int INMOBI_AD_UNIT_320X50 = 9;

	private final int adUnit;
	private final String appId;
	private IMAdListener listener;

	public IMAdView(Activity activity, int adUnit, String appId) {
		super(activity);
		this.adUnit = adUnit;
		this.appId = appId;
	}

	public void setIMAdListener(IMAdListener listener) {
		this.listener = listener;
	}

	public void loadNewAd() {
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				boolean ok = appId != null && appId.length() > 0;
				if (ok) {
					TextView view = new TextView(getContext());
					view.setText("InMobi ad " + appId + " unit " + adUnit);
					removeAllViews();
					addView(view);
				}
				if (listener != null) {
					if (ok) {
						listener.onAdRequestCompleted(IMAdView.this);
					} else {
						listener.onAdRequestFailed(IMAdView.this);
					}
				}
			}
		});
	}
}
