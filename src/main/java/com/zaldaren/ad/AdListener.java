package com.zaldaren.ad;

/**
 * Interface which contains callbacks, which called during Ad manager job if Ad received or not
 *
 */
public interface AdListener {
	
	/**
	 * Called if Ad succesfully received
	 * @param adLayout instance of ad layout
	 */
	void onReceivedAd(AdLayout adLayout);
	
	/**
	 * Called if Ad isn't received
	 * @param adLayout instance of ad layout
	 */
	public void onFailedToReceiveAd(AdLayout adLayout);

}
