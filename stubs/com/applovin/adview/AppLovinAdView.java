package com.applovin.adview;

import android.app.Activity;
import android.widget.FrameLayout;

import com.applovin.sdk.AppLovinAd;
import com.applovin.sdk.AppLovinAdLoadListener;
import com.applovin.sdk.AppLovinAdSize;
import com.applovin.sdk.AppLovinSdk;
import com.applovin.sdk.Logger;

/**
 * Stand-in for AppLovin's ad view: loadNextAd asks the SDK's ad service, whose answer comes on the
 * main looper after the call; a received ad is rendered in the view's web view and handed to the
 * listener set by then, a failure hides the web view.
 */
public class AppLovinAdView extends FrameLayout {
	AppLovinAd currentAd;
	AdWebView adWebView;
	private final AppLovinAdSize size;
	private AppLovinAdLoadListener listener;

	public AppLovinAdView(AppLovinAdSize size, Activity activity) {
		super(activity);
		this.size = size;
		adWebView = new AdWebView(size, activity);
		addView(adWebView);
	}

	public void loadNextAd() {
		AppLovinSdk.getInstance(getContext()).getAdService().loadNextAd(size, new WeakAdLoadListener(this, new Logger()));
	}

	public void setAdLoadListener(AppLovinAdLoadListener listener) {
		this.listener = listener;
	}

	void renderAd(AppLovinAd ad) {
		currentAd = ad;
		new AdRenderRunnable(this).run();
	}

	void onAdRecieved(AppLovinAd ad) {
		renderAd(ad);
		if (listener != null) {
			listener.adReceived(ad);
		}
	}

	void onFailedToRecieveAd(int errorCode) {
		new HideWebViewRunnable(this).run();
		if (listener != null) {
			listener.failedToReceiveAd(errorCode);
		}
	}
}
