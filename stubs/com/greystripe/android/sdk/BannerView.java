package com.greystripe.android.sdk;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.widget.FrameLayout;
import android.widget.TextView;

/**
 * Stand-in for Greystripe's banner view: refresh reports on the main looper, an ad (shown as its
 * text) for the app id the SDK was initialised with for this app, a failure without one.
 */
public class BannerView extends FrameLayout {
	private BannerListener listener;

	public BannerView(Context context) {
		super(context);
	}

	public void addListener(BannerListener listener) {
		this.listener = listener;
	}

	public void refresh() {
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				GSSDK sdk = GSSDK.instance;
				boolean ok = sdk != null && sdk.context == getContext().getApplicationContext()
						&& sdk.appId != null && sdk.appId.length() > 0;
				if (ok) {
					TextView view = new TextView(getContext());
					view.setText("Greystripe banner " + sdk.appId);
					removeAllViews();
					addView(view);
				}
				if (listener != null) {
					if (ok) {
						listener.onReceivedAd(BannerView.this);
					} else {
						listener.onFailedToReceiveAd(BannerView.this);
					}
				}
			}
		});
	}
}
