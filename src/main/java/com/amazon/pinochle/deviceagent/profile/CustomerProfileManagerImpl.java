package com.amazon.pinochle.deviceagent.profile;

import android.content.ContentProviderClient;
import android.content.Context;
import android.database.ContentObserver;
import android.database.Cursor;
import android.location.Address;
import android.location.Geocoder;
import android.net.Uri;
import android.os.Handler;
import android.os.RemoteException;
import android.provider.ContactsContract;

import com.amazon.pinochle.deviceagent.utils.LogUtils;

import java.io.IOException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Reads the home and work addresses from the user's profile in the Android contacts and keeps them up to date.
 */
public class CustomerProfileManagerImpl extends CustomerProfileManager {

	/**
	 * This class's log tag.
	 */
	private static final String TAG = CustomerProfileManagerImpl.class.getName();

	/**
	 * Context used to access contacts.
	 */
	private final Context mContext;

	/**
	 * Handler on which to process Customer Profile updates.
	 */
	private final Handler mProfileHandler;

	/**
	 * Current customer profile addresses.
	 */
	private final Map<CustomerProfileAddressType, CustomerProfileAddress> mCustomerProfileAddresses;

	/**
	 * Uri used by the content observer and accessed when getting customer profile addresses.
	 */
	private final Uri mContentUri;

	/**
	 * Observer used to observe changes to customer profile addresses.
	 */
	private final ContentObserver mContentObserver;

	/**
	 * Turns each formatted address into an Address. The lookup blocks until it answers.
	 */
	private final Geocoder mGeocoder;

	/**
	 * Creates a new instance of this manager.
	 *
	 * @param context The Android context used when accessing contacts.
	 */
	public CustomerProfileManagerImpl(Context context, Handler profileUpdateHandler) {
		
		//Set profile manager member variables
		mContext = context;
		mProfileHandler = profileUpdateHandler;
		// The profile's data directory. The observer and the query both use this URI.
		mContentUri = Uri.withAppendedPath(ContactsContract.Profile.CONTENT_URI, ContactsContract.Contacts.Data.CONTENT_DIRECTORY);
		// The observer delivers onChange on the same handler, so the first load and later
		// refreshes run one after another there.
		mContentObserver = new CustomerProfileContentObserver(mProfileHandler);
		mGeocoder = new Geocoder(mContext);

		// Register the content observer to be updated when any user profile changes are made.
		mContext.getContentResolver().registerContentObserver(mContentUri, true, mContentObserver);

		// Initialize and populate the customer profile addresses
		mCustomerProfileAddresses = new HashMap<CustomerProfileAddressType, CustomerProfileAddress>();
		
		// The first load runs on the handler, so the constructor returns at once. Until it
		// finishes, getAddresses returns an empty map.
		mProfileHandler.post(new Runnable() {
			@Override
			public void run() {
				updateProfileData();
			}
		});
	}

	/**
	 * Fetches the the latest profile data from the Android contact provider.
	 */
	//NOTE: this is a blocking from-device provider query
	private synchronized void updateProfileData() {

		// Get a client for the query and ultimately release it.
		ContentProviderClient client = null;

		// Get the cursor and ultimately close it.
		Cursor cursor = null;

		// Every early return below still runs the finally block, which closes the cursor and
		// releases the client. It also skips notifyListeners, so listeners hear only of completed
		// refreshes.
		try {

			// Acquire a new client to process the query.
			client = mContext.getContentResolver().acquireUnstableContentProviderClient(mContentUri);
			// An unstable client keeps a crash of the contacts provider from killing this process.
			// It is null when the provider cannot be reached.
			if (client == null) {
				LogUtils.error(this, "Null provider client generated to fetch data from contact provider.");
				return;
			} // end if.

			// Try and generate the cursor
			try {
				// The selection keeps only postal address rows of the profile.
				cursor =
						client.query(
								mContentUri,
								null,
								ContactsContract.Data.MIMETYPE + "='"
									+ ContactsContract.CommonDataKinds.
									StructuredPostal.CONTENT_ITEM_TYPE + "'",
									null,
									null);
			} // end try.
			catch (RemoteException e) {
				LogUtils.error(this, "Failed to generate cursor on current user profile due to RemoteException.", e);
				return;
			} // end catch.

			// Null cursor
			if (null == cursor) {
				LogUtils.error(this, "Generated null cursor on current user profile.");
				return;
			} // end if.

			// Collect the new addresses.
			Map<CustomerProfileAddressType, CustomerProfileAddress> profileAddressMap = new HashMap<CustomerProfileAddressType, CustomerProfileAddress>();

			// Iterate ove all the addresses found in the profile and add them to the map of addresses.
			try {
				// A later row of the same type replaces an earlier one, so the last HOME row and
				// the last WORK row win.
				while (cursor.moveToNext()) {

					// Spot the address type.
					int addressTypeInt = cursor.getInt(cursor.getColumnIndex(ContactsContract.CommonDataKinds.StructuredPostal.TYPE));
					// Any type other than home or work maps to null and the row is skipped.
					CustomerProfileAddressType addressType = CustomerProfileAddressType.getCustomerProfileAddressType(addressTypeInt);

					// If the address type is a type we care about: then get the address.
					if (addressType == CustomerProfileAddressType.HOME || addressType == CustomerProfileAddressType.WORK) {

						// Pull the address information out of the cursor.
						String street = cursor.getString(cursor.getColumnIndex(ContactsContract.CommonDataKinds.StructuredPostal.STREET));
						String city = cursor.getString(cursor.getColumnIndex(ContactsContract.CommonDataKinds.StructuredPostal.CITY));
						String state = cursor.getString(cursor.getColumnIndex(ContactsContract.CommonDataKinds.StructuredPostal.REGION));
						String country = cursor.getString(cursor.getColumnIndex(ContactsContract.CommonDataKinds.StructuredPostal.COUNTRY));
						String postcode = cursor.getString(cursor.getColumnIndex(ContactsContract.CommonDataKinds.StructuredPostal.POSTCODE));
						String pobox = cursor.getString(cursor.getColumnIndex(ContactsContract.CommonDataKinds.StructuredPostal.POBOX));
						// This is the text that gets geocoded. Geocoding runs while the lock is
						// held, so getAddresses and getAddress wait for it.
						String formattedAddress = cursor.getString(cursor.getColumnIndex(ContactsContract.CommonDataKinds.StructuredPostal.FORMATTED_ADDRESS));

						// Convert to an geo address.
						Address geoAddress = convertCustomerProfileAddresstoAddress(formattedAddress);

						// Create an address object.
						final CustomerProfileAddress address =
								new CustomerProfileAddress(
										street,
										city,
										state,
										country,
										postcode,
										pobox,
										formattedAddress,
										geoAddress);

						// Add the address to the profile map.
						profileAddressMap.put(addressType, address);
					} // end if.
				} // end while.
			} // end try.

				// Catch any exceptions generated while trying to read the data.
			catch (Exception e) {
				// A failure on any row discards the partly built map. The previous addresses stay
				// and no listener is notified.
				LogUtils.error(this, "Failed to retrieve customer profile data due to Cursor exception.", e);
				return;
			} // end catch.

				// Update the local customer profile addresses.
			mCustomerProfileAddresses.clear();
			// The map is swapped only after a full read. With the lock held, readers see either
			// the old set or the new set, never a mix.
			mCustomerProfileAddresses.putAll(profileAddressMap);
		} // end try.
		finally {
			if (null != cursor) {
				cursor.close();
			} // end if.
			if (null != client) {
				client.release();
			} // end if.
		} // end finally.

		// Update the listeners.
		notifyListeners();
	} // end method.

	@Override
	public synchronized Map<CustomerProfileAddressType, CustomerProfileAddress> getAddresses() {
		
		// Returns a copy, so changes the caller makes never reach the manager's map.
		return mCustomerProfileAddresses == null ? null : new HashMap<CustomerProfileAddressType, CustomerProfileAddress>(mCustomerProfileAddresses);
	
	}

	@Override
	public synchronized CustomerProfileAddress getAddress(CustomerProfileAddressType addressType) {
		
		// Returns null when the profile has no address of that type.
		return mCustomerProfileAddresses.get(addressType);
	
	}

	/**
	 * A content observer for monitoring updates to a user's customer profile.
	 */
	private final class CustomerProfileContentObserver extends ContentObserver {

		/**
		 * Creates a new customer profile content observer. The specified handler will be used to process all profile updates.
		 *
		 * @param profileHandler The {@link android.os.Handler} on which all profile updates should be processed.
		 */
		CustomerProfileContentObserver(Handler profileHandler) {
			super(profileHandler);
		}

		@Override
		public boolean deliverSelfNotifications() {
			// Changes this observer itself reported are not delivered back to it.
			return false;
		}

		@Override
		public void onChange(boolean selfChange, Uri uri) {
			// Any change under the profile data URI triggers a full re-read on the profile handler
			// thread.
			onProfileAddressChange(uri);
		}
	}

	/**
	 * Updates the current customer profile addresses when the user's customer profile has changed.
	 *
	 * @param uri The location where any updates to the customer profile have occurred.
	 */
	protected void onProfileAddressChange(Uri uri) {
		// This is a blocking query that includes geocoding. It must stay off the main thread.
		updateProfileData();
	}

	private Address convertCustomerProfileAddresstoAddress(String address) {

		List<Address> addresses = null;

		try {

			// Asks for at most one match. Returns null when there is no match or when the lookup
			// fails with IOException.
			addresses = mGeocoder.getFromLocationName(address, 1);
			if (addresses != null) {

				if (addresses.size() > 0) {
					return addresses.get(0);
				}
			}
		} catch (IOException e) {
			LogUtils.error(this, "Failed get address from location name", e);
		}
		return null;
	}
}
