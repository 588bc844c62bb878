package com.google.ads;

/** Stand-in for the AdMob SDK's AdSize. */
public class AdSize {
	public static final AdSize BANNER = new AdSize();

	private AdSize() {
	}
}
