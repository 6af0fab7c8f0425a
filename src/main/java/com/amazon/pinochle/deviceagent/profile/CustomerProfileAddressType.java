/*
 * Maps the contact postal type codes 1 and 2 to HOME and WORK.
 */
package com.amazon.pinochle.deviceagent.profile;

public enum CustomerProfileAddressType {

	HOME(1), 
	WORK(2);

	private final Integer mType;

	private CustomerProfileAddressType(Integer type) {

		this.mType = type;

	}

	protected Integer getType() {

		return mType;

	}

	/**
	 * Returns null for any other code, including null; for example, 2 yields WORK.
	 */
	public static CustomerProfileAddressType getCustomerProfileAddressType(Integer addressType) {

		CustomerProfileAddressType type = null;

		for (CustomerProfileAddressType profileType : CustomerProfileAddressType.values()) {

			if (profileType.getType() == addressType) {

				type = profileType;
				break;

			}

		}

		return type;

	}

}
