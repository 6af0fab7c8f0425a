package com.amazon.pinochle.deviceagent.profile;

import android.content.Context;
import android.content.Intent;

import com.amazon.pinochle.deviceagent.Manifest;

public class CustomerProfileChangeHandler implements CustomerProfileListener {

	private final Context mContext;

	public CustomerProfileChangeHandler(Context context) {
		mContext = context;
	}

	@Override
	public void onProfileAddressesChanged() {
		updateCustomerProfileManager(mContext);
	}

	/**
	 * Only receivers that hold the PINOCHLE_ACCESS permission get this broadcast. It carries no
	 * address data.
	 */
	public static void updateCustomerProfileManager(Context context) {

		//create 'intent'
		Intent profileChangedMsgIntent = new Intent("com.amazon.pinochle.deviceagent.action.PROFILE_ADDRESS_CHANGED");

		//send, as broadcast, the msg that the address has changed -- listeners will act accordingly
		context.sendBroadcast(profileChangedMsgIntent, Manifest.permission.PINOCHLE_ACCESS);

	}

}
