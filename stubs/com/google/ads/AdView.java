package com.google.ads;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.widget.FrameLayout;
import android.widget.TextView;

/**
 * Stand-in for the AdMob SDK's banner view: loadAd reports on the main looper, an ad (shown as its
 * text) when the ad unit id is given, INVALID_REQUEST when it is missing or empty.
 */
public class AdView extends FrameLayout implements Ad {
	private final String adUnitId;
	private AdListener listener;

	/**
	 * adSize is ignored here; AdMob's AdView sizes its banner by it.
	 */
	public AdView(Activity activity, AdSize adSize, String adUnitId) {
		super(activity);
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
				String text = request.adText(adUnitId);
				if (text != null) {
					TextView view = new TextView(getContext());
					view.setText(text);
					removeAllViews();
					addView(view);
				}
				if (listener != null) {
					if (text != null) {
						listener.onReceiveAd(AdView.this);
					} else {
						listener.onFailedToReceiveAd(AdView.this, AdRequest.ErrorCode.INVALID_REQUEST);
					}
				}
			}
		});
	}
}
