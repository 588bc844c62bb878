package com.applovin.sdk;

/** Stand-in for an AppLovin ad: its HTML. */
public class AppLovinAd {
	private final String html;

	public AppLovinAd(String html) {
		this.html = html;
	}

	public String getHtml() {
		return html;
	}
}
