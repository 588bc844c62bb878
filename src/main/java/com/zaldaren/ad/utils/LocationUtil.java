package com.zaldaren.ad.utils;

import android.app.Activity;
import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Looper;
import android.util.Log;

/**
 * Keeps the last location fix for house-ad requests while location is allowed. Without a location
 * permission or provider the location stays null.
 */
public class LocationUtil {
	private static Location currentLocation;
	private static LocationManager locationManager;
	private static LocationListener listener;

	public static void init(Activity activity) {
		// A non-null listener marks a finished init; later calls do nothing until
		// removeAllLocationListeners.
		if (activity == null || listener != null) {
			return;
		}
		// The application context keeps the manager from holding the activity.
		locationManager = (LocationManager) activity.getApplicationContext().getSystemService(Context.LOCATION_SERVICE);
		listener = new LocationListener() {
			@Override
			public void onLocationChanged(Location location) {
				currentLocation = location;
			}
		};
		try {
			currentLocation = locationManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
			// Updates come at most every 60 s or 100 m, on the main looper. RuntimeException
			// covers a missing permission (SecurityException) and a missing provider.
			locationManager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, 60000, 100, listener, Looper.getMainLooper());
		} catch (RuntimeException e) {
			Log.w("zaldaren", "No location updates", e);
		}
	}

	public static Location getCurrentLocation() {
		return currentLocation;
	}

	public static void removeAllLocationListeners() {
		if (listener != null) {
			locationManager.removeUpdates(listener);
			listener = null;
		}
		// Cleared even when init never ran.
		currentLocation = null;
	}
}
