/*
 * Requests Millennial Media banners and interstitials through MMAdView. handle() creates a 320x50
 * banner, adds it to the layout, attaches bannerMMAdListener and calls for an ad. That listener
 * acts only on the view carrying the banner id: on success it resets rollover and posts the view,
 * and on failure it rolls over. prepareInterstitialAd reuses or rebuilds a static full-screen view
 * and signals readiness through sendMessage, either at once when an ad is already cached or after
 * caching completes. showInterstitialAd then displays that shared view.
 */
package com.zaldaren.adhandler.adapters;

import android.app.Activity;
import android.os.Handler;
import android.util.Log;
import android.view.View;

import com.millennialmedia.android.MMAdView;
import com.zaldaren.adhandler.AdHandlerData;
import com.zaldaren.adhandler.AdHandlerLayout;
import com.zaldaren.adhandler.obj.Adnetwork;
import com.zaldaren.adhandler.util.LocationUtil;

import java.util.Hashtable;

public class MMediaAdapter extends AdHandlerAdapter {

	/**
	 * Static, so one interstitial view is shared by all instances and survives across prepares
	 * in the same activity.
	 */
	private static MMAdView interAdView = null;

	/**
	 * Banner callbacks; only the returned and failed callbacks do anything.
	 */
	private MMAdView.MMAdListener bannerMMAdListener = new MMAdView.MMAdListener() {
        @Override
        public void MMAdRequestIsCaching(MMAdView adview) {
        }
        @Override
        public void MMAdReturned(MMAdView adview) {
            Log.i("main", "Millennial Ad View Failed, adViewId = " + adview.getId());
            AdHandlerData.addText("Network: Millennial Media success \n");
            Log.d("main", adview.toString());
            // The id check means this listener acts only on the banner created in handle(), which
            // set this id; the interstitial view carries a different id.
            if (adview.getId() == 1897808289) {
                // Unhooking the listener stops further callbacks from this view reaching the
                // adapter, and the view is made visible before it is posted.
                adview.setListener(null);
                adview.setVisibility(View.VISIBLE);
                AdHandlerLayout adHandlerLayout = adHandlerLayoutReference.get();
                if (adHandlerLayout != null) {
                    adHandlerLayout.adManager.resetRollover();
                    adHandlerLayout.handler.post(new AdHandlerLayout.ViewAdRunnable(adHandlerLayout, adview));
                    adHandlerLayout.showThreadedDelayed();
                }
            }
        }
        @Override
        public void MMAdOverlayLaunched(MMAdView adview) {
        }
        @Override
        public void MMAdFailed(MMAdView adview) {
            Log.d("main", "Millennial Ad View Failed, adViewId = " + adview.getId());
            AdHandlerData.addText("Network: Millennial Media failure \n\n");
            if (adview.getId() == 1897808289) {
                adview.setListener(null);
                AdHandlerLayout adHandlerLayout = adHandlerLayoutReference.get();
                if (adHandlerLayout != null) {
                    adHandlerLayout.rollover();
                }
            }
        }
        @Override
        public void MMAdClickedToOverlay(MMAdView adview) {
        }
        @Override
        public void MMAdClickedToNewBrowser(MMAdView adview) {
        }
        @Override
		public void MMAdCachingCompleted(MMAdView adview, boolean success) {

		}
	};
	
	/**
	 * Interstitial callbacks; only caching completion does anything, and it signals readiness
	 * whatever the success flag says.
	 */
	private MMAdView.MMAdListener interstitialMMAdListener = new MMAdView.MMAdListener() {
        @Override
        public void MMAdCachingCompleted(MMAdView adview, boolean success) {
            sendMessage();
        }
        @Override
        public void MMAdRequestIsCaching(MMAdView adview) {
        }
        @Override
        public void MMAdReturned(MMAdView adview) {
        }
        @Override
        public void MMAdOverlayLaunched(MMAdView adview) {
        }
        @Override
        public void MMAdFailed(MMAdView adview) {
        }
        @Override
        public void MMAdClickedToOverlay(MMAdView adview) {
        }
        @Override
        public void MMAdClickedToNewBrowser(MMAdView adview) {
        }
    };
    
	public MMediaAdapter(Activity activity, Adnetwork network, Handler handler) {
		super(activity, network, handler);
	}
	
	public MMediaAdapter(AdHandlerLayout adHandlerLayout, Adnetwork network) {
		super(adHandlerLayout, network);
	}
	
	@Override
	public void handle() {
		AdHandlerLayout adHandlerLayout = adHandlerLayoutReference.get();
		if (adHandlerLayout != null) {
			Activity activity = adHandlerLayout.activityReference.get();
			if (activity != null) {
				try {
					Hashtable<String, String> metaValues = createMetaMap();
					// The banner size goes into the metadata map as the strings "50" and "320".
					metaValues.put("height", Integer.toString(50));
					metaValues.put("width", Integer.toString(320));
					// The activity passed to the view comes from casting the layout's context, not
					// from activityReference; the refresh rate comes from the ad manager's extra
					// settings.
					MMAdView mmAdView = new MMAdView((Activity) adHandlerLayout.getContext(), network.param1, "MMBannerAdTop", adHandlerLayout.adManager.getExtra().refreshRate, metaValues);
					//setting a random id to identify the ad on the response section
					mmAdView.setId(1897808289);
					// The view is placed in the layout before its listener is set and the ad is
					// requested, so it stays there while loading.
					adHandlerLayout.addView(mmAdView);
					mmAdView.setListener(bannerMMAdListener);
					if (network.location) {
						// Location is attached only when the network allows it, and LocationUtil
						// is initialised with the activity first.
						LocationUtil.init(activity);
						mmAdView.updateUserLocation(LocationUtil.getCurrentLocation());
					}
					mmAdView.callForAd();
			        mmAdView.setHorizontalScrollBarEnabled(false);
			        mmAdView.setVerticalScrollBarEnabled(false);
				} catch (IllegalArgumentException e) {
					// An IllegalArgumentException anywhere in this setup triggers rollover(); a
					// view that was already added stays in the layout.
					adHandlerLayout.rollover();
				} 
			}
		}
	}
	
	/**
	 * Each call returns a new map holding keywords only when the network has them, otherwise an
	 * empty one. Hashtable rejects null values, which is why the null check is needed.
	 */
	private Hashtable<String, String> createMetaMap() {
		Hashtable<String, String> metaValues = new Hashtable<String, String>();
		if (network.keywords != null) {
			metaValues.put("keywords", network.keywords);
		}
		return metaValues;
	}

	@Override
	public void prepareInterstitialAd() {
	    Activity activity =  activityReference.get();
	    if (activity != null) {
			Hashtable<String, String> metaValues = new Hashtable<String, String>();
			if (network.keywords != null) {
				metaValues.put("keywords", network.keywords);
			}
	        // Interstitials are prepared only while AdHandlerData.admanager is set.
	        if (AdHandlerData.admanager != null && activity != null) {
	            // A view made for another activity is replaced, and the callback goes to this adapter.
	            if (interAdView == null || interAdView.getContext() != activity) {
	                interAdView = new MMAdView(activity, network.param1, "MMFullScreenAdTransition", true, createMetaMap());
	                // This id differs from the banner's, so the banner listener's id check never
	                // matches this view.
	                interAdView.setId(1897808290);
	            }
	            // The listener is reattached on every prepare, even on a reused view, so caching
	            // callbacks reach this adapter instance.
	            interAdView.setListener(interstitialMMAdListener);
	            // When check() is true an ad is already cached and readiness is signalled at once;
	            // otherwise fetch() starts caching, and MMAdCachingCompleted sends the message
	            // later.
	            if (interAdView.check()) { 
	                sendMessage();
	            } else {
	                interAdView.fetch();
	            }
	        }
	    }
	}
	
	@Override
	public void showInterstitialAd() {
		// Precondition: prepareInterstitialAd must already have created the shared view; before
		// that interAdView is null and this call throws NullPointerException.
		interAdView.display();
	}
	
}
