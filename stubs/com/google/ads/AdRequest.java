package com.google.ads;

import android.location.Location;

import java.util.Set;

/** Stand-in for the AdMob SDK's AdRequest: what an ad is asked for with. */
public class AdRequest {
	public enum ErrorCode {
		INVALID_REQUEST
	}

	boolean testing;
	Set<String> keywords;

	public void setTesting(boolean testing) {
		this.testing = testing;
	}

	public void setKeywords(Set<String> keywords) {
		this.keywords = keywords;
	}

	/**
	 * Ignored here; AdMob uses the location.
	 */
	public void setLocation(Location location) {
	}

	/** The ad's text for this request and unit id; null when the unit id is missing. */
	String adText(String adUnitId) {
		if (adUnitId == null || adUnitId.length() == 0) {
			return null;
		}
		return (testing ? "Test ad " : "Ad ") + adUnitId + (keywords == null ? "" : " " + keywords);
	}
}
