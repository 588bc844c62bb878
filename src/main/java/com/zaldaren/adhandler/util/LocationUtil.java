package com.zaldaren.adhandler.util;

import android.app.Activity;
import android.location.Location;

/**
 * The ad handler's access to the location fix that the house-ad library's LocationUtil keeps.
 */
public class LocationUtil {
	/**
	 * Both methods only pass through to com.zaldaren.ad.utils.LocationUtil, so the two classes
	 * share one fix.
	 */
	public static void init(Activity activity) {
		com.zaldaren.ad.utils.LocationUtil.init(activity);
	}

	public static Location getCurrentLocation() {
		return com.zaldaren.ad.utils.LocationUtil.getCurrentLocation();
	}
}
