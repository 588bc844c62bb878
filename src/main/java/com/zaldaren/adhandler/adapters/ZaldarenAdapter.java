package com.zaldaren.adhandler.adapters;

import android.app.Activity;
import android.util.Log;

import com.zaldaren.ad.AdLayout;
import com.zaldaren.ad.AdListener;
import com.zaldaren.ad.utils.AdUtils;
import com.zaldaren.adhandler.AdHandlerData;
import com.zaldaren.adhandler.AdHandlerLayout;
import com.zaldaren.adhandler.obj.Adnetwork;
import com.zaldaren.adhandler.obj.Gender;

/**
 * Zaldaren house-ad banner adapter; param1 is the house-ad app id. The AdLayout expands into the
 * AdHandlerLayout when its ad is clicked.
 */
public class ZaldarenAdapter extends AdHandlerAdapter {

	public ZaldarenAdapter(AdHandlerLayout adHandlerLayout, Adnetwork network) {
		super(adHandlerLayout, network);
	}

	/**
	 * This adapter serves banners only, so both interstitial hooks do nothing.
	 */
	@Override
	public void prepareInterstitialAd() {
	}

	@Override
	public void showInterstitialAd() {
	}

	@Override
	public void handle() {
		AdHandlerLayout adHandlerLayout = adHandlerLayoutReference.get();
		// Either weak reference may already be cleared. In that case nothing is requested and
		// neither listener ever runs.
		if (adHandlerLayout == null) {
			Log.d("main", "Zaldaren adHandlerLayout null");
			return;
		}
		Activity activity = adHandlerLayout.activityReference.get();
		if (activity == null) {
			Log.d("main", "Zaldaren activity null");
			return;
		}
		Gender gender = adHandlerLayout.adManager.getGender();
		// Gender is sent as the lower-case first letter of its name, so MALE gives "m" and UNKNOWN
		// gives "u". A null gender is sent as an empty string.
		final AdLayout adLayout = new AdLayout(activity, network.param1, AdUtils.getAndroidID(activity),
				AdHandlerData.getBannerWidth(activity), AdHandlerData.getBannerHeight(activity, true),
				AdHandlerData.getBackgroundColor(), AdHandlerData.getTextColor(), network.order,
				adHandlerLayout.adManager.getAge(), gender == null ? "" : gender.name().toLowerCase().substring(0, 1),
				network.location, test);
		adLayout.setAdContainer(adHandlerLayout);
		adLayout.setAdListener(new AdListener() {
			@Override
			public void onReceivedAd(AdLayout ad) {
				Log.d("main", "Zaldaren success");
				AdHandlerData.addText("Network: Zaldaren success \n");
				// The layout goes on loading ads by itself; only its first answer is the result.
				ad.setAdListener(null);
				// The reference is read again here because the answer can arrive after the layout
				// was released.
				AdHandlerLayout adHandlerLayout = adHandlerLayoutReference.get();
				if (adHandlerLayout != null) {
					adHandlerLayout.adManager.resetRollover();
					adHandlerLayout.handler.post(new AdHandlerLayout.ViewAdRunnable(adHandlerLayout, ad));
					adHandlerLayout.showThreadedDelayed();
				}
			}

			@Override
			public void onFailedToReceiveAd(AdLayout ad) {
				Log.d("main", "Zaldaren failure");
				AdHandlerData.addText("Network: Zaldaren failure \n\n");
				// As on success, later answers are ignored. The layout's own loading is also
				// stopped before the rollover.
				ad.setAdListener(null);
				ad.stopAds();
				AdHandlerLayout adHandlerLayout = adHandlerLayoutReference.get();
				if (adHandlerLayout != null) {
					adHandlerLayout.rollover();
				}
			}
		});
	}
}
