package com.amazon.pinochle.deviceagent.profile;

import android.content.Context;
import android.os.Handler;

import java.util.Map;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArraySet;

/**
 * Process-wide singleton. init always creates a CustomerProfileManagerImpl.
 */
public abstract class CustomerProfileManager {

	private static CustomerProfileManager sInstance;
	
	private final Set<CustomerProfileListener> mProfileAddressListeners = new CopyOnWriteArraySet<CustomerProfileListener>();

	/**
	 * Package-private, so only subclasses in this package can create instances.
	 */
	CustomerProfileManager() {
	}

	/**
	 * Called to initialize the CustomerProfileManager. The Context provided will be used for all content/resolver calls
	 * that need to be made by the CustomerProfileManagerImpl.
	 *
	 * @param context
	 */
	public static synchronized CustomerProfileManager init(Context context, Handler profileUpdateHandler) {
		// Only the first call builds the instance. Contexts and handlers passed later are ignored.
		if (sInstance == null) {
			
			//The only factory method for a CustomerProfileManager instance
			sInstance = new CustomerProfileManagerImpl(context, profileUpdateHandler);
		}

		return sInstance;
	}

	public static synchronized CustomerProfileManager getInstance() {
		if (sInstance == null) {
			// Calling this before init has run once throws.
			throw new IllegalStateException("CustomerProfileManager has not yet been initialized.");
		}

		return sInstance;
	}

	public void registerProfileListener(CustomerProfileListener customerProfileListener) {
		
		// Backed by a set, so registering the same listener twice keeps one entry and it is
		// notified once. Notification order is not defined.
		mProfileAddressListeners.add(customerProfileListener);
		
	}

	public void deregisterProfileListener(CustomerProfileListener customerProfileListener) {
		
		mProfileAddressListeners.remove(customerProfileListener);
		
	}

	protected void notifyListeners() {
		
		// Listeners run one after another on the caller's thread; one that throws stops the rest.
		for(CustomerProfileListener customerProfileListener : mProfileAddressListeners) {
		
			customerProfileListener.onProfileAddressesChanged();
			
		}
	}

	/**
	 * Gets the customer profile addresses populated from the user contacts in the Android platform.
	 *
	 * @return A mapping of all addresses currently registered with the Android contacts.
	 */
	public abstract Map<CustomerProfileAddressType, CustomerProfileAddress> getAddresses();

	/**
	 * Gets the specific CustomerProfileAddress customer profile address.
	 *
	 * @param key The type of address you'd like to get out of the map.
	 * @return The address found in the customer profile of the specified type.
	 */
	public abstract CustomerProfileAddress getAddress(CustomerProfileAddressType key);
}
