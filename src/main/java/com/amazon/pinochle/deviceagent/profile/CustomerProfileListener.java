package com.amazon.pinochle.deviceagent.profile;

/**
 * Runs on the thread that did the refresh, and only after a read that completed.
 */
public interface CustomerProfileListener {

	/**
	 * Called when the customer profile addresses have changed.
	 */
	public void onProfileAddressesChanged();

}
