/*
 * Parses a combined Leadbolt parameter string into per-format ids held in static fields, and uses
 * those ids to drive AdController instances. parseParam must run before anything reads the ids.
 * prepareInterstitialAd creates one interstitial controller per adapter from interstitialId,
 * showInterstitialAd loads it, and a failure destroys it on the UI thread so the next prepare
 * builds a new one. showPushAndIconAds uses the icon and notification ids with the application
 * context. Banner handling does nothing.
 */
package com.zaldaren.adhandler.adapters;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;

import com.Leadbolt.AdController;
import com.Leadbolt.AdListener;
import com.zaldaren.adhandler.AdHandlerLayout;
import com.zaldaren.adhandler.obj.Adnetwork;

public class LeadboltAdapter extends AdHandlerAdapter implements AdListener {
		
	/**
	 * Prefixes that mark which ad format an entry names; entries are separated by DELIMETER.
	 */
	private static final String PUSH_NOTIFICATION = "push:";
	private static final String INTERSTITIAL = "inter:";
	private static final String ICON = "icon:";
	private static final String DELIMETER = ";";
	
	/**
	 * Static state set by parseParam and shared by every instance; the flags are only ever set to
	 * true, and an id is only replaced when a later parse includes that prefix.
	 */
	private static boolean isIcon = false;
	private static boolean isInterstitial = false;
	private static boolean isNotification = false;
	private static String iconId = null;
	private static String notificationId = null;
	private static String interstitialId = null;

	private AdController leadboltInterController = null;

	public LeadboltAdapter(AdHandlerLayout adHandlerLayout, Adnetwork network) {
		super(adHandlerLayout, network);
	}
	public LeadboltAdapter(Activity activity, Adnetwork network, Handler handler) {
		super(activity, network, handler);
	}
	
	public static void parseParam(String param) {
		// Spaces are removed and everything is lowercased before splitting, so "Icon: 12 ;
		// Push:34" becomes "icon:12;push:34", which gives iconId "12" and notificationId "34".
		// Entries with none of the prefixes are ignored, and a null param throws
		// NullPointerException at trim().
		param = param.trim();
		param = param.replace(" ", "");
		param = param.toLowerCase();
		String[] ids = param.split(DELIMETER);
		for (String id : ids) {
			// The prefix may appear anywhere in an entry, and replace strips every occurrence. The
			// checks run icon, then push, then inter, so an entry holding more than one prefix is
			// matched by the first.
			if (id.contains(ICON)) {
				isIcon = true;
				iconId = id.replace(ICON, "");
			} else if (id.contains(PUSH_NOTIFICATION)) {
				isNotification = true;
				notificationId = id.replace(PUSH_NOTIFICATION, "");
			} else if (id.contains(INTERSTITIAL)) {
				isInterstitial = true;
				interstitialId = id.replace(INTERSTITIAL, "");
			} 
		}
	}
	
	@Override
	public void handle() {
	}
	
	@Override
	public void prepareInterstitialAd() {
		Activity activity = activityReference.get();
	    if (activity != null) {
	    	// The controller is created once and reused across prepares until onAdFailed clears
	    	// it.
	    	if (leadboltInterController == null) {
	    		leadboltInterController = new AdController(activity, interstitialId, this);
	    	}
	    	// Readiness is signalled right after the controller exists, without waiting for a
	    	// Leadbolt callback; only a live activity reaches this line.
	    	sendMessage();
	    }
	}
	
	@Override
	public void showInterstitialAd() {
		// The controller is null when prepareInterstitialAd found no live activity, or after a
		// failure, until the next prepare.
		if (leadboltInterController != null) {
			leadboltInterController.loadAd();
		}
	}
	
	public static boolean isIcon() {
		return isIcon;
	}
	public static boolean isNotification() {
		return isNotification;
	}
	public static boolean isInterstitial() {
		return isInterstitial;
	}
	public String getIconId() {
		return iconId;
	}
	public String getNotificationId() {
		return notificationId;
	}
	public String getInterstitialId() {
		return interstitialId;
	}
	
	@Override
	public void onAdClicked() {
		
	}
	@Override
	public void onAdClosed() {
	}
	@Override
	public void onAdCompleted() {
	}
	@Override
	public void onAdFailed() {
		Activity activity = activityReference.get();
	    if (activity != null) {
			// The controller is destroyed and cleared on the UI thread. If the activity is already
			// gone, nothing runs and the controller stays in place.
			activity.runOnUiThread(new Runnable() {
				public void run() {
					if (leadboltInterController != null) {
						leadboltInterController.destroyAd();
						leadboltInterController = null;
					}
				}
			});
	    }
	}
	@Override
	public void onAdLoaded() {
		
	}
	@Override
	public void onAdProgress() {
		
	}
	
	public static void showPushAndIconAds(Context context) {
		if (isIcon())  {
			// Each call builds a fresh controller on the application context, and no reference to
			// it is kept after the load call.
			AdController icon = new AdController(context.getApplicationContext(), iconId);
	    	icon.loadIcon();
		} 
		if (isNotification()) {
			AdController push = new AdController(context.getApplicationContext(), notificationId);
	    	push.loadNotification();
		}
	}
	

	
}
