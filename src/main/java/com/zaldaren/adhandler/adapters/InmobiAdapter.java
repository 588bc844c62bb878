package com.zaldaren.adhandler.adapters;

import android.app.Activity;
import android.util.Log;

import com.inmobi.androidsdk.IMAdListener;
import com.inmobi.androidsdk.IMAdView;
import com.zaldaren.adhandler.AdHandlerData;
import com.zaldaren.adhandler.AdHandlerLayout;
import com.zaldaren.adhandler.obj.Adnetwork;

/**
 * InMobi banner adapter; param1 is the InMobi app id.
 */
public class InmobiAdapter extends AdHandlerAdapter implements IMAdListener {

	public InmobiAdapter(AdHandlerLayout adHandlerLayout, Adnetwork network) {
		super(adHandlerLayout, network);
	}

	/**
	 * InMobi serves no interstitial here; both interstitial calls do nothing.
	 */
	@Override
	public void prepareInterstitialAd() {
	}

	@Override
	public void showInterstitialAd() {
	}

	/**
	 * Returns without rollover when the layout or activity is gone.
	 */
	@Override
	public void handle() {
		AdHandlerLayout adHandlerLayout = adHandlerLayoutReference.get();
		if (adHandlerLayout == null) {
			Log.d("main", "InMobi adHandlerLayout null");
			return;
		}
		Activity activity = adHandlerLayout.activityReference.get();
		if (activity == null) {
			Log.d("main", "InMobi activity null");
			return;
		}
		// Fixed 320x50 banner unit.
		IMAdView adView = new IMAdView(activity, IMAdView.INMOBI_AD_UNIT_320X50, network.param1);
		adView.setIMAdListener(this);
		adView.loadNewAd();
	}

	@Override
	public void onAdRequestCompleted(IMAdView adView) {
		Log.d("main", "InMobi success");
		AdHandlerData.addText("Network: InMobi success \n");
		// Cleared in both callbacks, so each ad view reports once.
		adView.setIMAdListener(null);
		AdHandlerLayout adHandlerLayout = adHandlerLayoutReference.get();
		if (adHandlerLayout != null) {
			// Success resets the rollover state; failure hands over to the layout's rollover.
			adHandlerLayout.adManager.resetRollover();
			adHandlerLayout.handler.post(new AdHandlerLayout.ViewAdRunnable(adHandlerLayout, adView));
			adHandlerLayout.showThreadedDelayed();
		}
	}

	@Override
	public void onAdRequestFailed(IMAdView adView) {
		Log.d("main", "InMobi failure");
		AdHandlerData.addText("Network: InMobi failure \n\n");
		adView.setIMAdListener(null);
		AdHandlerLayout adHandlerLayout = adHandlerLayoutReference.get();
		if (adHandlerLayout != null) {
			adHandlerLayout.rollover();
		}
	}
}
