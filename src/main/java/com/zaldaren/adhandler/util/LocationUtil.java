package com.zaldaren.adhandler.util;

import android.app.Activity;
import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Looper;
import android.util.Log;

/**
 * Keeps the last location fix for ad requests: init takes the last known fix and listens for new
 * ones. Without a location permission or provider the location stays null.
 */
public class LocationUtil {
	private static Location currentLocation;
	private static LocationListener listener;

	public static void init(Activity activity) {
		if (activity == null || listener != null) {
			return;
		}
		LocationManager lm = (LocationManager) activity.getApplicationContext().getSystemService(Context.LOCATION_SERVICE);
		listener = new LocationListener() {
			@Override
			public void onLocationChanged(Location location) {
				currentLocation = location;
			}
		};
		try {
			currentLocation = lm.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
			lm.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, 60000, 100, listener, Looper.getMainLooper());
		} catch (RuntimeException e) {
			Log.w("main", "No location updates", e);
		}
	}

	public static Location getCurrentLocation() {
		return currentLocation;
	}
}
