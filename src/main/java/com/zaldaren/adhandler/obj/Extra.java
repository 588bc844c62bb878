package com.zaldaren.adhandler.obj;

import com.zaldaren.ad.utils.AdUtils;

/**
 * The config's "extra" block. refreshRate is in seconds; its default matches AdUtils.DEFAULT_TIMEOUT.
 */
public class Extra {
	public int refreshRate = AdUtils.DEFAULT_TIMEOUT;
	public int adsFreeRate;
	public boolean testMode;
	public boolean rotation;
	public int toaster;
	public String optional;

	@Override
	public String toString() {
		// Every field is listed. A null optional prints as "null", following Java string
		// concatenation.
		return "Extra [refreshRate=" + refreshRate + ", adsFreeRate=" + adsFreeRate + ", testMode=" + testMode
				+ ", rotation=" + rotation + ", toaster=" + toaster + ", optional=" + optional + "]";
	}
}
