/*
 * Uses the Pontiflex SDK for interstitial-style offers only. prepareInterstitialAd creates the
 * shared static IAdManager from the application, turns off required registration, selects ad hoc
 * registration mode, and then reports INTER_AD_RECEIVED with the network id to the handler.
 * showInterstitialAd needs that manager. It opens the registration screen when no valid
 * registration exists and registration-first is on, and otherwise opens the multi-offer screen.
 * The static flag and isPontiflexRegistered can be used without an instance.
 */
package com.zaldaren.adhandler.adapters;

import android.app.Activity;
import android.app.Application;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.pontiflex.mobile.webview.sdk.AdManager;
import com.pontiflex.mobile.webview.sdk.AdManagerFactory;
import com.pontiflex.mobile.webview.sdk.IAdManager;
import com.zaldaren.adhandler.AdHandlerData;
import com.zaldaren.adhandler.AdHandlerLayout;
import com.zaldaren.adhandler.obj.Adnetwork;

public class PontiflexAdapter extends AdHandlerAdapter {

	/**
	 * Static: a single manager shared by all instances and replaced on each prepare.
	 */
	private static IAdManager adManager = null;
	/**
	 * Defaults to true, so the registration screen comes first until
	 * setPontiflexRegistrationFirst(false) is called.
	 */
	private static boolean showPontiflexRegistration = true;

	public PontiflexAdapter(AdHandlerLayout adHandlerLayout, Adnetwork network) {
		super(adHandlerLayout, network);
	}

	public PontiflexAdapter(Activity activity, Adnetwork network, Handler handler) {
		super(activity, network, handler);
	}
	
	@Override
	public void handle() {
		
	}
	
	@Override
	public void prepareInterstitialAd() {
	    Activity activity =  activityReference.get();
	    if (activity != null) {
			adManager = AdManagerFactory.createInstance(activity.getApplication());
			adManager.setRegistrationRequired(false);
			adManager.setRegistrationMode(IAdManager.RegistrationMode.RegistrationAdHoc);
		    if (handler != null) {
		        // Readiness is reported at once, with network.id as arg1 and 0 as arg2; when there
		        // is no handler, nothing is reported.
		        Message.obtain(handler, AdHandlerData.INTER_AD_RECEIVED, network.id, 0).sendToTarget();
		    }
	    }
	}

	@Override
	public void showInterstitialAd() {
	    // Any exception here, including a NullPointerException when no prepare has run, is logged
	    // and the form is not shown.
	    try {
	        if (adManager.isInitialized()) {
	            // The registration screen opens only when both conditions hold; in every other
	            // initialised case the multi-offer screen opens.
	            if (!adManager.hasValidRegistrationData() && PontiflexAdapter.isPontiflexRegistrationFirst()) {
	                adManager.startRegistrationActivity();
	            } else {
	                adManager.startMultiOfferActivity();
	            }
	        }
	    } catch (Exception e) {
	        Log.e("main", "Pontiflex form is not shown.", e);
	    }
	}
	
	public void onReceiveAd() {
	}
	
	public void onFailedToReceiveAd() {
	}

	public static void setPontiflexRegistrationFirst(boolean flag) {
		showPontiflexRegistration = flag;
	}
	
	public static boolean isPontiflexRegistrationFirst() {
		return showPontiflexRegistration;
	}
	
	/**
	 * Is Pontiflex user registered?
	 * @param application
	 * @return true if valid registration data exists
	 */
	public static boolean isPontiflexRegistered(Application application) {
		boolean pontiflexStatus = false;
		try {
			// An IllegalStateException from getInstance is logged and the method returns false.
			IAdManager manager = AdManager.getInstance(application);
			pontiflexStatus = manager.hasValidRegistrationData();
		} catch (IllegalStateException e) {
			Log.e("main", "Pontiflex instance is not created yet.", e);
		}
		return pontiflexStatus;
	}

}
