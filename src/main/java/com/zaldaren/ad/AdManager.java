package com.zaldaren.ad;

import android.util.Log;

import java.io.IOException;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;

/**
 * The house-ad server's settings for one AdLayout: who asks, and mTimeCycle, the seconds between
 * two ads. isResponseNull tells whether the last ad answer was empty.
 */
public class AdManager {
	/**
	 * Static, so every manager shares it; LoadAdRunnable writes it after each ad answer.
	 */
	static boolean isResponseNull = true;

	/**
	 * Not final, unlike the other fields.
	 */
	int mTimeCycle;
	final String userID;
	final String appID;
	final String version;
	final int order;
	final boolean testMode;

	AdManager(String userID, String appID, String version, int order, boolean testMode, int timeCycle) {
		this.userID = userID;
		this.appID = appID;
		this.version = version;
		this.order = order;
		this.testMode = testMode;
		this.mTimeCycle = timeCycle;
	}

	/** GETs the url and returns the body, or null when the request fails. */
	static String request(String url, String userAgent) {
		try {
			HttpGet get = new HttpGet(url);
			if (userAgent != null) {
				get.setHeader("User-Agent", userAgent);
			}
			HttpResponse response = new DefaultHttpClient().execute(get);
			HttpEntity entity = response.getEntity();
			return entity == null ? null : EntityUtils.toString(entity, "UTF-8");
		} catch (IOException e) {
			Log.d("zaldaren", "IOException " + e);
			return null;
		}
	}
}
