/*
 * Holds shared static settings: a short name string and a startup-interstitial flag.
 */
package com.obnevo.worldpuzzle.util;

public class AdBanner {
	
	public static String SHORT_NAME = "Android_mind_games_opt";
	public static boolean showInterstitialOnStartup = false;
	
}
