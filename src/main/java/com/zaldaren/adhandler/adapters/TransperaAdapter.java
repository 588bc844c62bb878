package com.zaldaren.adhandler.adapters;

import android.app.Activity;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.transpera.sdk.android.videoad.TransperaAd;
import com.zaldaren.adhandler.AdHandlerData;
import com.zaldaren.adhandler.obj.Adnetwork;

/**
 * Transpera video interstitial adapter; param1 is the app key and param2 the category.
 */
public class TransperaAdapter extends AdHandlerAdapter implements TransperaAd.Listener {

	private TransperaAd ad;

	public TransperaAdapter(Activity activity, Adnetwork network, Handler handler) {
		super(activity, network, handler);
	}

	/**
	 * handle() is empty because this adapter serves only interstitials. They are loaded by
	 * prepareInterstitialAd and shown by showInterstitialAd.
	 */
	@Override
	public void handle() {
	}

	@Override
	public void prepareInterstitialAd() {
		Activity activity = activityReference.get();
		// If the activity has been released, no ad is built, and showInterstitialAd then does
		// nothing.
		if (activity != null) {
			ad = new TransperaAd(activity, network.param1, network.param2);
			ad.setListener(this);
			ad.load();
		}
	}

	@Override
	public void showInterstitialAd() {
		if (ad != null) {
			ad.show();
		}
	}

	@Override
	public void onAdReady(TransperaAd ad) {
		Log.d("main", "Transpera ready");
		AdHandlerData.addText("Network: Transpera success \n");
		sendMessage();
	}

	@Override
	public void onAdFailed(TransperaAd ad) {
		Log.d("main", "Transpera failure");
		AdHandlerData.addText("Network: Transpera failure \n\n");
		if (handler != null) {
			// arg1 carries this network's id, so the handler can tell which network failed.
			Message.obtain(handler, AdHandlerData.INTER_AD_FAILED, network.id, 0).sendToTarget();
		}
	}
}
