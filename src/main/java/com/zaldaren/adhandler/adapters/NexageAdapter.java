/*
 * Shows a Nexage banner and rolls over when the request fails or gets no answer. handle() resets
 * isAnswered, sets the global DCN and logging, creates the view with the shared listener, posts it
 * to the layout at once and schedules a timeout runnable. The listener sets isAnswered and then
 * either resets rollover and posts the view again, or calls rollover(). The runnable runs after
 * DELAY_TIME and rolls over only if neither callback has arrived. isAnswered and adView are shared
 * by handle(), the listener and the runnable.
 */
package com.zaldaren.adhandler.adapters;

import android.app.Activity;
import android.graphics.Color;
import android.os.Handler;
import android.util.Log;

import com.nexage.android.NexageAdManager;
import com.nexage.android.NexageAdView;
import com.nexage.android.NexageBaseAdView;
import com.nexage.android.NexageListener;
import com.zaldaren.adhandler.AdHandlerData;
import com.zaldaren.adhandler.AdHandlerLayout;
import com.zaldaren.adhandler.obj.Adnetwork;

public class NexageAdapter extends AdHandlerAdapter {

	/**
	 * Timeout in milliseconds: 15000 ms is 15 seconds.
	 */
	private static final int DELAY_TIME = 15000;

	/**
	 * Reset to false for each request in handle() and set to true by either listener callback; the
	 * timeout runnable reads it.
	 */
	private boolean isAnswered = false;
	
	private NexageAdView adView;
	
	private Runnable runnable = new Runnable() {
		public void run() {
			if (!isAnswered) {
				// The runnable reads the adView field, which holds the view most recently created
				// by handle(). Removing the listener keeps a late answer from posting the view or
				// rolling over a second time.
				adView.setListener(null);
				Log.d("main", "Nexage failure");
				AdHandlerLayout adHandlerLayout = adHandlerLayoutReference.get();
				if (adHandlerLayout != null) {
					adHandlerLayout.rollover();
				}
			}
		}
	};
	
	public NexageAdapter(Activity activity, Adnetwork network, Handler handler) {
		super(activity, network, handler);
	}	
	public NexageAdapter(AdHandlerLayout adHandlerLayout, Adnetwork network) {
		super(adHandlerLayout, network);
	}
	
	@Override
	public void prepareInterstitialAd() {
		
	}
	
	@Override
	public void showInterstitialAd() {
		
	}
	
	
	@Override
	public void handle() {
		isAnswered = false;
		AdHandlerLayout adHandlerLayout = adHandlerLayoutReference.get();
		if (adHandlerLayout == null) {
			Log.d("main", "Nexage adHandlerLayout null");
			return;
		}
		Activity activity = adHandlerLayout.activityReference.get();
		if (activity == null) {
			Log.d("main", "Nexage activity null");
			return;
		}
		NexageAdManager.setDCN(network.param1);
		NexageAdManager.setLogging(true);
		adView = new NexageAdView(network.param2, activity);
		// The refresh rate is multiplied by 1000 before it is passed, so a rate of 30 becomes
		// 30000.
		adView.setRefreshInterval(adHandlerLayout.adManager.getExtra().refreshRate * 1000);
		adView.setBackgroundColor(Color.WHITE);
		adView.setListener(nexageListener);
		// The view is posted before any ad arrives; onReceiveAd posts it again with the
		// two-argument form.
		adHandlerLayout.handler.post(new AdHandlerLayout.ViewAdRunnable(adHandlerLayout, adView, network, true));
		// Roll over if no listener callback arrives in time
		new Handler().postDelayed(runnable, DELAY_TIME);
	}
	
	private NexageListener nexageListener = new NexageListener() {
		@Override
		public void onReceiveAd(NexageBaseAdView baseAdView) {
			// Setting isAnswered first stops the pending timeout from rolling over after a
			// success.
			isAnswered = true;
			NexageAdView adView = (NexageAdView) baseAdView;
			adView.setListener(null);
			Log.d("main", "Nexage success");
		    AdHandlerData.addText("Nexage success");
		    Log.d("main", baseAdView.toString());
			AdHandlerLayout adHandlerLayout = adHandlerLayoutReference.get();
			if (adHandlerLayout != null) {
	        	adHandlerLayout.adManager.resetRollover();
	        	adHandlerLayout.handler.post(new AdHandlerLayout.ViewAdRunnable(adHandlerLayout, adView));
	        	adHandlerLayout.showThreadedDelayed();
			}
		}
		@Override
		public void onFailedToReceiveAd(NexageBaseAdView baseAdView) {
			// A failure also sets isAnswered, so the timeout does not call rollover() a second
			// time.
			isAnswered = true;
			NexageAdView adView = (NexageAdView) baseAdView;
			adView.setListener(null);
			Log.d("main", "Nexage failure");
		    AdHandlerData.addText("Nexage failure");
			AdHandlerLayout adHandlerLayout = adHandlerLayoutReference.get();
			if (adHandlerLayout != null) {
				adHandlerLayout.rollover();
			}
		}
		@Override
		public void onDisplayAd(NexageBaseAdView baseAdView) {
			NexageAdView adView = (NexageAdView) baseAdView;
		}
	};
	
}
