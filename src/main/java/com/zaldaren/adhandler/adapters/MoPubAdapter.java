/*
 * Loads one MoPub banner per handle() call and routes the result to the owning layout. handle()
 * configures a MoPubView with the ad unit id, optional location and keywords, turns auto refresh
 * off and loads. The loaded listener posts the view for display and resets rollover, while the
 * failed listener destroys the view and calls rollover(). Both listeners detach themselves first.
 * The interstitial methods do nothing.
 */
package com.zaldaren.adhandler.adapters;

import android.app.Activity;
import android.os.Handler;
import android.util.Log;

import com.mopub.mobileads.MoPubView;
import com.zaldaren.adhandler.AdHandlerData;
import com.zaldaren.adhandler.AdHandlerLayout;
import com.zaldaren.adhandler.obj.Adnetwork;
import com.zaldaren.adhandler.util.LocationUtil;

public class MoPubAdapter extends AdHandlerAdapter {

	public MoPubAdapter(AdHandlerLayout adHandlerLayout, Adnetwork network) {
		super(adHandlerLayout, network);
	}
	
	public MoPubAdapter(Activity activity, Adnetwork network, Handler handler) {
		super(activity, network, handler);
	}
	
	@Override
	public void prepareInterstitialAd() {
	}

	@Override
	public void showInterstitialAd() {
	}
	
	@Override
	public void handle() {
    	AdHandlerLayout adHandlerLayout = adHandlerLayoutReference.get();
		if (adHandlerLayout != null) {
			Activity activity = adHandlerLayout.activityReference.get();
			// A missing activity or layout is only logged; no request is made and no rollover
			// follows.
			if (activity == null) {
				Log.d("main", "MoPub activity null");
				return;
			}
			MoPubView banner = new MoPubView(activity);
			banner.setAdUnitId(network.param1);
			if (network.location) {
				LocationUtil.init(activity);
				banner.setLocation(LocationUtil.getCurrentLocation());
			}
			// Both listener fields are assigned during construction, so they are set by the time
			// handle() runs.
			banner.setOnAdFailedListener(this.onAdFailedListener);
			banner.setOnAdLoadedListener(this.onAdLoadedListener);
			if (network.keywords != null) {
				banner.setKeywords(network.keywords);
			}
			// With auto refresh off, each view loads once; another load only happens through
			// another handle() call.
			banner.setAutorefreshEnabled(false);
			banner.loadAd();
		} else  {
		    Log.d("main", "MoPub adHandlerLayout null");
		}
	}

	private MoPubView.OnAdLoadedListener onAdLoadedListener = new MoPubView.OnAdLoadedListener() {
		public void OnAdLoaded(MoPubView banner) {
			// Clear listeners.
			banner.setOnAdFailedListener(null);
			banner.setOnAdLoadedListener(null);
			Log.d("main", "MoPub success");
			Log.d("main", banner.getResponseString());
		    AdHandlerData.addText("Network: MoPub success \n");
		    Log.d("main", banner.getClickthroughUrl());
		    
			AdHandlerLayout adHandlerLayout = adHandlerLayoutReference.get();
	        if (adHandlerLayout != null) {
	        	adHandlerLayout.adManager.resetRollover();
	        	// The view is not in the layout while it loads; it is handed over only here, after
	        	// success.
	        	adHandlerLayout.handler.post(new AdHandlerLayout.ViewAdRunnable(adHandlerLayout, banner));
	        	adHandlerLayout.showThreadedDelayed();
	        }
		}
	};

	private MoPubView.OnAdFailedListener onAdFailedListener = new MoPubView.OnAdFailedListener() {
		public void OnAdFailed(MoPubView banner) {
			// Clear listeners.
			banner.setOnAdFailedListener(null);
			banner.setOnAdLoadedListener(null);
			// A failed view is destroyed because it is never shown.
			banner.destroy();
			Log.d("main", "MoPub failure");
		    AdHandlerData.addText("Network: MoPub failure \n\n");

			AdHandlerLayout adHandlerLayout = adHandlerLayoutReference.get();
	        if (adHandlerLayout != null) {
	        	adHandlerLayout.rollover();
	        }
		}
	};
	
}
