/*
 * Immutable holder for one postal address read from the user's contact profile. The manager in
 * this document builds one per HOME or WORK row, copying the text fields from the contacts cursor
 * and attaching a geocoded Address.
 */
package com.amazon.pinochle.deviceagent.profile;

import android.location.Address;

public class CustomerProfileAddress {

	private final String mStreet;
	private final String mCity;
	private final String mRegion;
	private final String mCountry;
	private final String mPostcode;
	private final String mPobox;
	private final String mFormattedAddress;
	
	//Address class is part of android framework
	//has address info like lat and lon
	private final Address mGeoAddress;

	/**
	 * Any argument may be null; geoAddress is null whenever geocoding the formatted address throws
	 * or finds no match.
	 */
	public CustomerProfileAddress(final String street, final String city, final String region, final String country, final String postCode, 
			                      final String pobox, final String formattedAddress, final Address geoAddress) {
		
		mStreet = street;
		mCity = city;
		mRegion = region;
		mCountry = country;
		mPostcode = postCode;
		mPobox = pobox;
		mFormattedAddress = formattedAddress;
		mGeoAddress = geoAddress;

	}

	public String getStreet() {
		return mStreet;
	}

	public String getCity() {
		return mCity;
	}

	public String getRegion() {
		return mRegion;
	}

	public String getCountry() {
		return mCountry;
	}

	public String getPostcode() {
		return mPostcode;
	}

	public String getPobox() {
		return mPobox;
	}

	public String getFormattedAddress() {
		return mFormattedAddress;
	}

	public Address getGeoAddress() {
		return mGeoAddress;
	}

	@Override
	public String toString() {
		
		// Each value follows its label with no separator, and the geocoded address is left out.
		return "[CustomerProfileAddress]: " + "mStreet=" + mStreet + "mCity=" + mCity + "mCountry=" + mCountry + "mRegion=" + mRegion
			   + "mPostCode=" + mPostcode + "mPobox=" + mPobox + "mformattedAddress=" + mFormattedAddress;

	}

}
