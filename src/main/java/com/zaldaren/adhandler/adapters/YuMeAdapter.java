package com.zaldaren.adhandler.adapters;

import android.app.Activity;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.yume.android.sdk.YuMeSDK;
import com.zaldaren.adhandler.AdHandlerData;
import com.zaldaren.adhandler.obj.Adnetwork;

/**
 * YuMe video interstitial adapter; param1 is the domain id and param2 the ad server address.
 */
public class YuMeAdapter extends AdHandlerAdapter implements YuMeSDK.Listener {

	private YuMeSDK yume;

	public YuMeAdapter(Activity activity, Adnetwork network, Handler handler) {
		super(activity, network, handler);
	}

	/**
	 * handle() is empty because this adapter serves only interstitials, through prefetch and
	 * showAd.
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
			yume = new YuMeSDK(activity, network.param1, network.param2);
			yume.setListener(this);
			yume.prefetchAd();
		}
	}

	@Override
	public void showInterstitialAd() {
		if (yume != null) {
			yume.showAd();
		}
	}

	@Override
	public void onAdReady() {
		Log.d("main", "YuMe ready");
		AdHandlerData.addText("Network: YuMe success \n");
		sendMessage();
	}

	@Override
	public void onAdFailed() {
		Log.d("main", "YuMe failure");
		AdHandlerData.addText("Network: YuMe failure \n\n");
		if (handler != null) {
			// arg1 carries this network's id, so the handler can tell which network failed.
			Message.obtain(handler, AdHandlerData.INTER_AD_FAILED, network.id, 0).sendToTarget();
		}
	}
}
