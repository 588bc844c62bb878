package com.google.ads;

/** Stand-in for the AdMob SDK's Ad: anything that loads an ad and reports to an AdListener. */
public interface Ad {
	void setAdListener(AdListener listener);
}
