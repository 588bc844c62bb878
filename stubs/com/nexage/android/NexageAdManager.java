package com.nexage.android;

/** Stand-in for Nexage's settings: the DCN that ads are asked for. */
public class NexageAdManager {
	static String dcn;

	public static void setDCN(String dcn) {
		NexageAdManager.dcn = dcn;
	}

	/**
	 * Ignored here; Nexage toggles its logging.
	 */
	public static void setLogging(boolean logging) {
	}
}
