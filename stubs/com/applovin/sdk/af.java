package com.applovin.sdk;

/** Stand-in for the AppLovin SDK's setting keys; o is the social opt-in decision. */
class af {
	static final af o = new af("optin_status");

	final String key;

	private af(String key) {
		this.key = key;
	}
}
