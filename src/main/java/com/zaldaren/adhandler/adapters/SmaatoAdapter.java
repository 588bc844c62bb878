package com.zaldaren.adhandler.adapters;

import android.app.Activity;
import android.app.Dialog;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.smaato.soma.AdListener;
import com.smaato.soma.BannerStatus;
import com.smaato.soma.BannerView;
import com.zaldaren.adhandler.AdHandlerData;
import com.zaldaren.adhandler.AdHandlerLayout;
import com.zaldaren.adhandler.obj.Adnetwork;

/**
 * Smaato adapter; param1 is the publisher id and param2 the ad space id, both numbers. The
 * interstitial is a banner view shown in a dialog.
 */
public class SmaatoAdapter extends AdHandlerAdapter implements AdListener {

	/**
	 * Kept from prepareInterstitialAd until showInterstitialAd.
	 */
	private BannerView interBanner;

	public SmaatoAdapter(AdHandlerLayout adHandlerLayout, Adnetwork network) {
		super(adHandlerLayout, network);
	}

	/**
	 * Used for interstitials, which report through handler rather than a layout.
	 */
	public SmaatoAdapter(Activity activity, Adnetwork network, Handler handler) {
		super(activity, network, handler);
	}

	/**
	 * Returns without rollover when the layout or activity is gone.
	 */
	@Override
	public void handle() {
		AdHandlerLayout adHandlerLayout = adHandlerLayoutReference.get();
		if (adHandlerLayout == null) {
			Log.d("main", "Smaato adHandlerLayout null");
			return;
		}
		Activity activity = adHandlerLayout.activityReference.get();
		if (activity == null) {
			Log.d("main", "Smaato activity null");
			return;
		}
		BannerView banner = createBanner(activity);
		banner.addAdListener(this);
		banner.asyncLoadNewBanner();
	}

	private BannerView createBanner(Activity activity) {
		BannerView banner = new BannerView(activity);
		// Long.parseLong throws NumberFormatException on a non-numeric param1 or param2; it is not
		// caught here.
		banner.getAdSettings().setPublisherId(Long.parseLong(network.param1));
		banner.getAdSettings().setAdspaceId(Long.parseLong(network.param2));
		return banner;
	}

	@Override
	public void onReceiveAd(BannerView banner, BannerStatus status) {
		banner.addAdListener(null);
		AdHandlerLayout adHandlerLayout = adHandlerLayoutReference.get();
		if (adHandlerLayout == null) {
			return;
		}
		// Any status other than SUCCESS counts as failure.
		if (status == BannerStatus.SUCCESS) {
			Log.d("main", "Smaato success");
			AdHandlerData.addText("Network: Smaato success \n");
			adHandlerLayout.adManager.resetRollover();
			adHandlerLayout.handler.post(new AdHandlerLayout.ViewAdRunnable(adHandlerLayout, banner));
			adHandlerLayout.showThreadedDelayed();
		} else {
			Log.d("main", "Smaato failure");
			AdHandlerData.addText("Network: Smaato failure \n\n");
			adHandlerLayout.rollover();
		}
	}

	/**
	 * Success goes through sendMessage; failure sends INTER_AD_FAILED with the network id as arg1,
	 * but only when a handler exists.
	 */
	@Override
	public void prepareInterstitialAd() {
		Activity activity = activityReference.get();
		if (activity != null) {
			interBanner = createBanner(activity);
			interBanner.addAdListener(new AdListener() {
				@Override
				public void onReceiveAd(BannerView banner, BannerStatus status) {
					banner.addAdListener(null);
					if (status == BannerStatus.SUCCESS) {
						sendMessage();
					} else if (handler != null) {
						Message.obtain(handler, AdHandlerData.INTER_AD_FAILED, network.id, 0).sendToTarget();
					}
				}
			});
			interBanner.asyncLoadNewBanner();
		}
	}

	/**
	 * Does nothing if nothing was prepared or the activity is gone or finishing.
	 */
	@Override
	public void showInterstitialAd() {
		Activity activity = activityReference.get();
		if (interBanner != null && activity != null && !activity.isFinishing()) {
			Dialog dialog = new Dialog(activity, android.R.style.Theme_NoTitleBar_Fullscreen);
			dialog.setContentView(interBanner);
			dialog.show();
		}
	}
}
