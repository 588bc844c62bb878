/*
 * Builds a Jumptap banner view from the network's parameters and reports the result to the owning
 * AdHandlerLayout. handle() assembles widget settings, creates the view with this adapter as its
 * listener, and posts it to the layout's handler before any ad has arrived. The listener callbacks
 * then decide what happens: a new ad resets the rollover count and posts the view again for
 * display, while no ad or an error detaches the listener and calls rollover(). Interstitial
 * preparing and showing do nothing here.
 */
package com.zaldaren.adhandler.adapters;

import android.app.Activity;
import android.os.Handler;
import android.util.Log;

import com.jumptap.adtag.JtAdView;
import com.jumptap.adtag.JtAdViewListener;
import com.jumptap.adtag.JtAdWidgetSettings;
import com.jumptap.adtag.JtAdWidgetSettingsFactory;
import com.jumptap.adtag.utils.JtException;
import com.zaldaren.adhandler.AdHandlerData;
import com.zaldaren.adhandler.AdHandlerLayout;
import com.zaldaren.adhandler.obj.Adnetwork;

public class JumptapAdapter extends AdHandlerAdapter implements JtAdViewListener {

	public JumptapAdapter(AdHandlerLayout adHandlerLayout, Adnetwork network) {
		super(adHandlerLayout, network);
	}
	public JumptapAdapter(Activity activity, Adnetwork network, Handler handler) {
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
		// The layout and its activity are both held through references that may be cleared; when
		// either is gone, no request is made and nothing is reported.
		AdHandlerLayout adHandlerLayout = adHandlerLayoutReference.get();
		if (adHandlerLayout != null) {
	        Activity activity = adHandlerLayout.activityReference.get();
	        if (activity != null) {
	             String pubID = "YOUR_PUBLISHER_ID";
	             // The site id joins the publisher id and param1 with an underscore, so a param1
	             // of "42" gives "<publisher id>_42"; param2 becomes the spot id.
	             String siteID = pubID + "_" + network.param1;
	             JtAdWidgetSettings settings = JtAdWidgetSettingsFactory.createWidgetSettings();
	             settings.setPublisherId(pubID);
	             settings.setSiteId(siteID);
	             settings.setSpotId(network.param2);
	             settings.setShouldSendLocation(network.location);
	             try {
	                 JtAdView jtAdView = new JtAdView(activity, settings);
	                 jtAdView.setTag("Jumptap");
	                 // A color int of 0 is fully transparent.
	                 jtAdView.setBackgroundColor(0);
	                 jtAdView.setAdViewListener(this);
	                 try {
	                	 // The view is posted before any ad has loaded, using the four-argument
	                	 // ViewAdRunnable form; onNewAd posts the same view again with the
	                	 // two-argument form once an ad arrives.
	                	 adHandlerLayout.handler.post(new AdHandlerLayout.ViewAdRunnable(adHandlerLayout, jtAdView, network, true));
                     } catch (IllegalArgumentException e) {
                         Log.e("main", e.toString());
                     }
	             } catch (JtException e) {
	                 Log.e("main", "Jumptap exception ", e);
	                 // A JtException while constructing the view means no request went out, so the
	                 // layout rolls over at once.
	                 adHandlerLayout.rollover();
	             }
	        }
		}
	}
	
	@Override
	public void onNoAdFound(JtAdView ad, int extRequestCode) {
	    Log.d("main", "Jumptap Failed");
	    AdHandlerData.addText("Network: Jumptap failure \n\n");
		// Detaching the listener first means later callbacks from this view no longer reach this
		// adapter.
		ad.setAdViewListener(null);
		AdHandlerLayout adHandlerLayout = adHandlerLayoutReference.get();
		if (adHandlerLayout != null) {
			adHandlerLayout.rollover();
		}
	}

	@Override
	public void onNewAd(JtAdView ad, int extRequestCode, String adType) {
	    Log.d("main", "Jumptap Success");
	    AdHandlerData.addText("Network: Jumptap success \n");
	    Log.d("main", ad.getAdRequestUrl());
		ad.setAdViewListener(null);
        AdHandlerLayout adHandlerLayout = adHandlerLayoutReference.get();
        if (adHandlerLayout != null) {
        	adHandlerLayout.adManager.resetRollover();
        	adHandlerLayout.handler.post(new AdHandlerLayout.ViewAdRunnable(adHandlerLayout, ad));
        	adHandlerLayout.showThreadedDelayed();
        }
	}
	
	@Override
	public void onInterstitialDismissed(JtAdView ad, int extRequestCode) {
	}
	@Override
	public void onFocusChange(JtAdView ad, int extRequestCode, boolean hasFocus) {
	}
	@Override
	public void onAdError(JtAdView ad, int extRequestCode, int errorCode) {
	    Log.d("main", "Jumptap ERROR");
	    AdHandlerData.addText("Network: Jumptap ERROR \n\n");
		// An error is handled the same way as a missing ad, with the same listener removal and
		// rollover, after its own log line.
		onNoAdFound(ad, errorCode);
	}
	


}
