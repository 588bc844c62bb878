package com.jumptap.adtag;

/** Stand-in for Jumptap's ad settings. */
public class JtAdWidgetSettings {
	String publisherId;
	String siteId;
	String spotId;
	boolean sendLocation;

	public void setPublisherId(String publisherId) {
		this.publisherId = publisherId;
	}

	public void setSiteId(String siteId) {
		this.siteId = siteId;
	}

	public void setSpotId(String spotId) {
		this.spotId = spotId;
	}

	public void setShouldSendLocation(boolean sendLocation) {
		this.sendLocation = sendLocation;
	}
}
