package com.zaldaren.adhandler.util;

import android.content.Context;
import android.location.Location;
import android.net.Uri;
import android.os.Build;
import android.util.Log;

import com.zaldaren.adhandler.AdHandlerData;

import java.io.IOException;

import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;

/**
 * Sends the app's and the device's info to the Zaldaren server.
 */
public class AdHandlerUtils {

	/** Slots in order: app, version, device model, os version, lat, lon. */
	public static String infoURL = "http://opt.adserver.example/internal/info/?platform=android"
			+ "&app=%s&version=%s&device=%s&os=%s&lat=%s&lon=%s";

	/**
	 * This is a blocking HTTP request, so it must not run on the main thread. A null context sends
	 * nothing.
	 */
	public static void sendZaldarenInfo(Context context) {
		if (context == null) {
			return;
		}
		Location location = LocationUtil.getCurrentLocation();
		// The package name is sent unencoded. Without a location fix, lat and lon are sent as
		// empty values.
		String url = String.format(infoURL, context.getPackageName(), Uri.encode(AdHandlerData.getAppVersion(context)),
				Uri.encode(Build.MODEL), Uri.encode(Build.VERSION.RELEASE),
				location == null ? "" : Double.toString(location.getLatitude()),
				location == null ? "" : Double.toString(location.getLongitude()));
		try {
			new DefaultHttpClient().execute(new HttpGet(url));
		} catch (IOException e) {
			// An IOException is only logged, and the request is not retried.
			Log.e("main", "Caught IOException in sendZaldarenInfo()", e);
		}
	}
}
