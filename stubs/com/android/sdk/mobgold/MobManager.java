package com.android.sdk.mobgold;

/** Stand-in for MobGold's settings: the publisher id that ads are asked for. */
public class MobManager {
	static String pubId;

	public static void setPubId(String pubId) {
		MobManager.pubId = pubId;
	}
}
