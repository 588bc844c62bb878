package com.applovin.adview;

import android.app.Activity;
import android.app.Dialog;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

import com.applovin.sdk.AppLovinAd;
import com.applovin.sdk.AppLovinAdLoadListener;
import com.applovin.sdk.AppLovinAdSize;
import com.applovin.sdk.AppLovinSdk;

/**
 * Stand-in for AppLovin's full-screen ad dialog: it shows a loading view, then renders its ad (the
 * HTML set on it, or else the next interstitial from the SDK) and fades the loading view out.
 */
class AdDialog extends Dialog {
	final Activity activity;
	final AppLovinAdView adView;
	final Runnable showRunnable;
	final ProgressBar loadingView;
	AppLovinAd ad;
	private final AppLovinSdk sdk;

	AdDialog(AppLovinSdk sdk, Activity activity) {
		super(activity, android.R.style.Theme_NoTitleBar_Fullscreen);
		this.sdk = sdk;
		this.activity = activity;
		adView = new AppLovinAdView(AppLovinAdSize.INTERSTITIAL, activity);
		loadingView = new ProgressBar(activity);
		FrameLayout content = new FrameLayout(activity);
		content.addView(adView);
		content.addView(loadingView);
		setContentView(content);
		showRunnable = new Runnable() {
			@Override
			public void run() {
				show();
			}
		};
	}

	void setHtml(String html) {
		ad = new AppLovinAd(html);
	}

	@Override
	public void show() {
		super.show();
		if (ad != null) {
			activity.runOnUiThread(new RenderAndFadeRunnable(this));
		} else {
			sdk.getAdService().loadNextAd(AppLovinAdSize.INTERSTITIAL, new AppLovinAdLoadListener() {
				@Override
				public void adReceived(AppLovinAd received) {
					ad = received;
					activity.runOnUiThread(new RenderAndFadeRunnable(AdDialog.this));
				}

				@Override
				public void failedToReceiveAd(int errorCode) {
					activity.runOnUiThread(new DismissRunnable(AdDialog.this));
				}
			});
		}
	}
}
