/*
 * Creates a MobGold MobRequest banner and hands it to the layout. handle() sets the publisher id
 * globally on MobManager, builds a full-width view 90 pixels high, and passes it straight to
 * onReceiveAd, which resets rollover and posts the view for display. onFailedToReceiveAd logs and
 * calls rollover(). The interstitial methods are empty.
 */
package com.zaldaren.adhandler.adapters;

import android.app.Activity;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.widget.RelativeLayout;

import com.android.sdk.mobgold.MobManager;
import com.android.sdk.mobgold.MobRequest;
import com.zaldaren.adhandler.AdHandlerData;
import com.zaldaren.adhandler.AdHandlerLayout;
import com.zaldaren.adhandler.obj.Adnetwork;

public class MobgoldAdapter extends AdHandlerAdapter {

	private MobRequest banner;
	
	public MobgoldAdapter(AdHandlerLayout adHandlerLayout, Adnetwork network) {
		super(adHandlerLayout, network);
		
	}

	public MobgoldAdapter(Activity activity, Adnetwork network, Handler handler) {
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
		// The publisher id is set before the layout check, so it is applied even when no request
		// follows.
		MobManager.setPubId(network.param1);
		AdHandlerLayout adHandlerLayout = adHandlerLayoutReference.get();
		if (adHandlerLayout != null) {
			Activity activity = adHandlerLayout.activityReference.get();
			if (activity != null) {
				banner = new MobRequest(activity);
		    	// Width fills the parent and height is fixed at 90 pixels.
		    	RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.FILL_PARENT, 90);
		        banner.setLayoutParams(layoutParams);
		        banner.setVisibility(View.VISIBLE);		        
		        // Success is reported synchronously, right after construction, without waiting for
		        // any callback from the SDK.
		        onReceiveAd(banner);
			}
		}
	}

	
	public void onReceiveAd(MobRequest adView) {
	    Log.d("main", "MobGold success ");
	    Log.d("main", MobRequest.getAdText());
	    AdHandlerData.addText("Network: MobGold success \n");
	    
		AdHandlerLayout adHandlerLayout = adHandlerLayoutReference.get();
		// The view is made visible even when the layout is gone and nothing gets posted.
		adView.setVisibility(View.VISIBLE);
        if (adHandlerLayout != null) {
        	adHandlerLayout.adManager.resetRollover();
    		adHandlerLayout.handler.post(new AdHandlerLayout.ViewAdRunnable(adHandlerLayout, adView));
    		adHandlerLayout.showThreadedDelayed();
        }
	}
	
	public void onFailedToReceiveAd(MobRequest adView) {
	    Log.d("main", "MobGold failure");
	    AdHandlerData.addText("Network: MobGold failure \n\n");
		AdHandlerLayout adHandlerLayout = adHandlerLayoutReference.get();
	    if (adHandlerLayout != null) {
        	adHandlerLayout.rollover();
        }
	}

	
	
}
