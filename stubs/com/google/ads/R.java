package com.google.ads;

/**
 * Stand-in for the AdMob SDK's resource ids: the ids exist, and no resource stands behind them.
 */
public final class R {
	public static final class layout {
		public static final int admob_320_50_test = 0x7f0b0000;
	}
}
