package com.amazon.pinochle.deviceagent.producers.datasource;

import android.content.ContentProviderClient;
import android.content.ContentUris;
import android.content.Context;
import android.database.ContentObserver;
import android.database.Cursor;
import android.net.Uri;
import android.os.Handler;
import android.os.RemoteException;
import android.provider.ContactsContract;
import android.provider.Telephony;
import android.telephony.PhoneNumberUtils;
import android.text.TextUtils;

import com.amazon.pinochle.deviceagent.R;
import com.amazon.pinochle.deviceagent.session.CountryManager;
import com.amazon.pinochle.deviceagent.utils.LogUtils;
import com.amazon.pinochle.deviceagent.utils.ThrottledExecutor;
import com.amazon.pinochle.deviceagent.utils.TimeScalingThrottledExecutor;

import java.util.HashSet;
import java.util.Set;

/**
 * Resolves sender metadata from the contacts provider by email, phone number or MMS id, and
 * watches each looked-up contact URI so listeners hear of changes. The public lookups are
 * synchronized on this instance.
 */
public class PersonalMetadataDataSource extends DataSource {

    private static final String TAG = "PersonalMetadataDS";
    static final String AVATAR_CONTENT = "avatar";
    static final String AVATAR_NAME_KEY = "name";

    private final Handler mBackgroundHandler;
    private final CountryManager mCountryManager;

    private final Context mContext;
    /**
     * One observer per URI. PersonalMetadataObserver equality uses only its URI, so this set is
     * what keeps registerObserver from registering a URI twice.
     */
    private final Set<ContentObserver> mMetadataObservers;

    public PersonalMetadataDataSource(Context context, Handler backgroundHandler, CountryManager countryManager) {
        super(TAG);
        mContext = context;
        mBackgroundHandler = backgroundHandler;
        mCountryManager = countryManager;

        mMetadataObservers = new HashSet<ContentObserver>();
    }

    /**
     * Attempts to retrieve a contact using an email address.
     * @param emailAddress The email address of the personal metadata to load.
     * @param validatedEmailAddress The name used instead of the email address when the contact's display name
     *                              is the email address itself, or when no contact is found.
     * @return The contact metadata; unknown contact metadata if no contact matches, or null if the
     *         contacts provider could not be queried.
     */
    public synchronized PersonalMetadata fetchByEmail(String emailAddress, String validatedEmailAddress) {
        // Uri.encode escapes the address into a single path segment. For example, "+1 555" becomes
        // "%2B1%20555".
        final Uri contactUri = Uri.withAppendedPath(ContactsContract.CommonDataKinds.Email.CONTENT_FILTER_URI,
                        Uri.encode(emailAddress));
        ContentProviderClient providerClient = null;
        Cursor cursor = null;
        PersonalMetadata metadata = null;
        try {
            // An unstable client makes a dying contacts provider surface as an exception here
            // rather than taking this process down with it.
            providerClient = mContext.getContentResolver()
                    .acquireUnstableContentProviderClient(contactUri);

            /*
             * If for some reason we created the provider client will be null; log and exit.
             */
            if (providerClient == null) {
                LogUtils.warn(this, "Failed to acquire a provider client to query the contacts provider by email address.");
                // Null, not unknown metadata, signals that the provider could not be queried, so
                // callers must handle null. The finally block still registers the observer on this
                // path.
                return null;
            }

            try {
                cursor = providerClient.query(contactUri, new String[] {
                        ContactsContract.Data.CONTACT_ID, ContactsContract.PhoneLookup.DISPLAY_NAME
                }, null, null, null);
            } catch (RemoteException e) {
                LogUtils.error(this, "RemoteException thrown when generating a cursor to query the contacts by email address.", e);
                return null;
            }

            /*
             * If no matching contact is found, log that we couldn't find the metadata and return
             * unknown contact metadata.
             */
            if (cursor == null || !cursor.moveToFirst()) {
                LogUtils.info(this, "Failed to retrieve personal metadata for email address ["
                        + LogUtils.suppressPii(emailAddress) + "].");
                // A query that ran but matched no contact yields unknown-contact metadata instead
                // of null.
                metadata = getUnknownContactByEmailMetadata(emailAddress, validatedEmailAddress);
                return metadata;
            }

            /*
             * Retrieve the contact information, and return a new personal metadata object.
             */
            int id = cursor.getInt(cursor.getColumnIndex(ContactsContract.Data.CONTACT_ID));
            String displayName = cursor.getString(cursor.getColumnIndex(ContactsContract.Contacts.DISPLAY_NAME));

            /*
             * If the display name and email address are the same, we can assume this is an email address we're showing as the display name.
             * So, just grab the verified name and use that...
             */
            if (TextUtils.equals(displayName, emailAddress) && !TextUtils.isEmpty(validatedEmailAddress)) {
                // Only replaced when a non-empty validated name exists. Otherwise the email-like
                // display name is kept.
                displayName = validatedEmailAddress;
            }

            // Build the personal metadata
            metadata = new PersonalMetadata(id, displayName, -1, buildContactAvatar(id, displayName));
        } finally {
            // This runs on every exit, including the early returns, so the cursor and client are
            // always freed.
            if (cursor != null) {
                cursor.close();
            }

            if (providerClient != null) {
                providerClient.release();
            }

            // Registered even when the lookup failed or found nothing. A later change notified on
            // this URI then still reaches listeners.
            registerObserver(contactUri);
        }

        return metadata;
    }

    /**
     * Synchronously get the personal metadata for the message that is from a number.
     *
     * The metadata is pulled from the local contact store.
     *
     * @param phoneNumber The phone number to fetch the metadata for.
     * @return The personal metadata for a contact.
     */
    public synchronized PersonalMetadata fetchByPhoneNumber(String phoneNumber) {
        PersonalMetadata metadata;
        if (phoneNumber == null) {
            LogUtils.warn(this, "Cannot retrieve sender information for null phone number.");
            // A null number gets the generic unknown name, not a formatted number. No observer is
            // registered on this path.
            metadata = getUnknownNumberMetadata();
        } else {
            Uri contactUri = Uri.withAppendedPath(ContactsContract.PhoneLookup.CONTENT_FILTER_URI,
                    Uri.encode(phoneNumber));
            Cursor cursor = null;
            ContentProviderClient providerClient = null;
            try {
                providerClient = mContext.getContentResolver()
                        .acquireUnstableContentProviderClient(contactUri);

                /*
                 * If for some reason we created the provider client will be null; log and exit.
                 */
                if (providerClient == null) {
                    // Unlike fetchByEmail, every failure after this point yields unknown-contact
                    // metadata built from the number, never null.
                    LogUtils.warn(this, "Failed to acquire a provider client to query the contacts provider by phone number.");
                    // return unknown contact, with formatted number, so clients know the number associated with this contact

                    metadata = getUnknownContactByNumberMetadata(phoneNumber);
                    return metadata;
                }

                try {
                    cursor = providerClient.query(contactUri, new String[] {
                            ContactsContract.PhoneLookup._ID, ContactsContract.PhoneLookup.DISPLAY_NAME, ContactsContract.PhoneLookup.TYPE
                    }, null, null, null);
                } catch (RemoteException e) {
                    LogUtils.error(this, "RemoteException thrown when generating a cursor to query the contacts by phone number.", e);
                    metadata = getUnknownContactByNumberMetadata(phoneNumber);
                    return metadata;
                }
                /*
                 * If no matching contact is found, log that we couldn't find the metadata and return
                 * unknown contact metadata with the formatted number.
                 */
                if (cursor == null || !cursor.moveToFirst()) {
                    LogUtils.info(this, "Failed to retrieve metadata for person w/ phone number [" + LogUtils.suppressPii(phoneNumber) + "].");
                    metadata = getUnknownContactByNumberMetadata(phoneNumber);
                    return metadata;
                }

                /*
                 * Retrieve the contact information, and return a new personal metadata object.
                 */
                int id = cursor.getInt(cursor.getColumnIndex(ContactsContract.Contacts._ID));
                // Ids and types come from the first matching row only.
                String displayName = cursor.getString(cursor.getColumnIndex(ContactsContract.Contacts.DISPLAY_NAME));
                /*
                 * The phone type (mobile, home, work, ...) of the matched number.
                 */
                int phoneType = cursor.getInt(cursor.getColumnIndex(ContactsContract.PhoneLookup.TYPE));

                // Build the personal metadata
                metadata = new PersonalMetadata(id, displayName, phoneType, buildContactAvatar(id, displayName));
            } finally {
                if (cursor != null) {
                    cursor.close();
                }

                if (providerClient != null) {
                    providerClient.release();
                }

                registerObserver(contactUri);
            }
        }

        return metadata;
    }

    /**
     * Loads a contact using an MMS Id.
     *
     * Steps:
     * 1.) Generate the URI to query for the sender's phone number.
     * 2.) Generate a provider client from the URI to the query method (guard this block appropriately)
     * 3.) Query the content provider using the provider client.
     * 4.) Retrieve the sender phone number and validate that it's not null.
     * 5.) Try to retrieve the contact metadata using the phone number.
     * 6.) Release cursor and provider client.
     *
     * @param mmsId The MMS Id to look up the metadata for.
     * @return The personal metadata for a contact.
     */
    public synchronized PersonalMetadata fetchByMmsId(String mmsId) {
        PersonalMetadata metadata;
        if (mmsId == null) {
            LogUtils.warn(this, "Cannot retrieve sender information for null mms id.");
            metadata = getUnknownNumberMetadata();
        } else {
            Uri mmsMsgSource = Uri.parse("content://mms/" + mmsId + "/addr");
            Cursor cursor = null;
            ContentProviderClient providerClient = null;

            try {
                /*
                 * Try to acquire an unstable MMS provider client. If for some reason this client
                 * returns null to us notify clients that we couldn't properly identify the sender.
                 */
                providerClient = mContext.getContentResolver()
                        .acquireUnstableContentProviderClient(mmsMsgSource);

                if (providerClient == null) {
                    LogUtils.warn(this, "Null provider client generated to query for MMS id.");
                    // MMS failures fall back to the generic unknown name, because no number is
                    // known to format.
                    return getUnknownNumberMetadata();
                }

                /*
                 * Query the provider client for the phone number of the source of the message.
                 */
                try {
                    // The selection binds mmsId as an argument. Only the first returned address
                    // row is used as the sender.
                    cursor = providerClient.query(mmsMsgSource, new String[] {
                            Telephony.Mms.Addr.ADDRESS
                    }, Telephony.Mms.Addr.MSG_ID + "=?", new String[] {
                            mmsId
                    }, null);

                    if (cursor == null) {
                        LogUtils.warn(this, "Failed to generate valid mms id cursor.");
                        return getUnknownNumberMetadata();
                    }
                } catch (RemoteException e) {
                    LogUtils.error(this, "Remote exception thrown while generating mms id cursor.", e);
                    return getUnknownNumberMetadata();
                }

                /*
                 * If we found an entry retrieve the phone number, and make sure that it isn't null.
                 */
                if (cursor.moveToFirst()) {
                    String addressNumber = cursor.getString(cursor.getColumnIndex(Telephony.Mms.Addr.ADDRESS));

                    if (addressNumber == null) {
                        LogUtils.warn(this, "Found a row for MMS id [" + LogUtils.suppressPii(mmsId) + "], but phone number was null.");
                        return getUnknownNumberMetadata();
                    }

                    // This is a nested synchronized call on the same monitor, which Java allows
                    // because intrinsic locks are reentrant. It registers the observer for the
                    // contact URI while the MMS client is still held.
                    metadata = fetchByPhoneNumber(addressNumber);
                } else {
                    LogUtils.warn(this, "No rows retrieved to identify sender address for MMS id [" + LogUtils.suppressPii(mmsId) + "].");
                    metadata = getUnknownNumberMetadata();
                }
            } finally {
                if (cursor != null) {
                    cursor.close();
                }

                if (providerClient != null) {
                    providerClient.release();
                }

                /*
                 * No observer is registered for MMS lookups.
                 */
            }
        }

        return metadata;
    }

    /**
     * Generates the avatar content for the contact based on their display name and the contact ID.
     *
     * @param contactId The unique id of the contact.
     * @param displayName  The display name of the contact.
     * @return The generated content that references the avatar for the contact.
     */
    String buildContactAvatar(int contactId, String displayName) {
        LogUtils.info(this, "Loading avatar with contactId: " + LogUtils.suppressPii(contactId) + "; displayName: " + LogUtils.suppressPii(displayName));
        final Uri.Builder builder = ContentUris.withAppendedId(ContactsContract.Contacts.CONTENT_URI, contactId > 0 ? contactId : 0L).buildUpon();
        builder.appendPath(AVATAR_CONTENT);
        if (!TextUtils.isEmpty(displayName)) {
            builder.appendQueryParameter(AVATAR_NAME_KEY, displayName);
        }
        return builder.build().toString();
    }

    /**
     * Registers a {@link ContentObserver} with the given {@link Uri}.
     *
     * This will only will register each {@link Uri} once regardless of how many times this method is
     * called. This is done to prevent adding redundant observers.
     *
     * This method uses {@link ContentResolver#registerContentObserver(Uri, boolean, android.database.ContentObserver)}
     * to handle the registration.
     *
     * @param contactUri The {@link Uri} to register the {@link ContentObserver} for.
     */
    private void registerObserver(Uri contactUri) {
        // A fresh observer is built on every call, but it is only kept and registered when no
        // same-URI observer is already in the set.
        ContentObserver metadataObserver = new PersonalMetadataObserver(mBackgroundHandler, contactUri, this);

        if (!mMetadataObservers.contains(metadataObserver)) {
            mMetadataObservers.add(metadataObserver);
            // With notifyForDescendants false, only changes notified on exactly this URI are
            // observed, not on its sub-paths.
            mContext.getContentResolver().registerContentObserver(contactUri, false, metadataObserver);
        }
    }

    /**
     * Called when this data source is being destroyed.
     *
     * Unregisters any registered {@link ContentObserver}s with the {@link ContentResolver}.
     */
    @Override
    public synchronized void destroy() {
        super.destroy();

        // Unregisters every observer that registerObserver added.
        for (ContentObserver observer : mMetadataObservers) {
            mContext.getContentResolver().unregisterContentObserver(observer);
        }
    }

    /**
     * Responds to a change to some personal metadata from the underlying content provider.
     * @param contactUri The {@link Uri} that references the contact that changed.
     */
    void onPersonalMetadataChanged(Uri contactUri) {
        // The changed URI is not used, so every listener is notified whichever contact changed.
        notifyListeners();
    }

    /**
     * Builds unknown metadata with a contact name and buildContactAvatar identifier.
     *
     * @return Unknown metadata, used as a fallback.
     */
    PersonalMetadata getUnknownContactByEmailMetadata(String emailAddress, String validatedEmailAddress) {
        /*
         * Use 'validatedEmailAddress' if it's not blank; otherwise, use 'emailAddress'.
         */
        final String displayName;

        if (TextUtils.isEmpty(validatedEmailAddress)) {
            displayName = emailAddress;
        } else {
            displayName = validatedEmailAddress;
        }

        // -1 marks "no phone type". buildContactAvatar turns the -1 id into 0.
        return new PersonalMetadata(displayName, -1, buildContactAvatar(-1, displayName));
    }

    /**
     * Builds unknown metadata with a number and buildContactAvatar identifier.
     *
     * The unknown number name comes from the unknown_number string resource.
     *
     * @return Unknown number metadata, used as a fallback.
     */
    PersonalMetadata getUnknownNumberMetadata() {
        String unknownNumber = mContext.getString(R.string.unknown_number);

        return new PersonalMetadata(unknownNumber, -1, buildContactAvatar(-1, unknownNumber));
    }

    /**
     * Returns an unknown contact that has a phone number formatted for the current country.
     *
     * @param phoneNumber The phone number to format
     * @return Unknown contact with formatted phone number.
     */
    PersonalMetadata getUnknownContactByNumberMetadata(String phoneNumber) {
        // formatNumber formats for the current country's ISO code and returns null when it cannot
        // format the number, such as a short code. The number is then shown as given.
        String formattedNumber = phoneNumber != null ?
                PhoneNumberUtils.formatNumber(phoneNumber, mCountryManager.getCurrentCountryIsoCode()) :
                mContext.getString(R.string.unknown_number);
        if (formattedNumber == null) {
            formattedNumber = phoneNumber;
        }
        return new PersonalMetadata(formattedNumber, -1, buildContactAvatar(-1, formattedNumber));
    }

    /**
     * A {@link ContentObserver} implementation that is used to notify this class of changes to
     * the {@link ContentProvider} for a specific {@link Uri}.
     *
     * This class can be used by registering it with the {@link ContentResolver} for a specific
     * {@link Uri} path.
     */
    protected static class PersonalMetadataObserver extends ContentObserver {

        /**
         * Watches one URI for its data source. Identity for equals and hashCode is the URI alone.
         */
        private final PersonalMetadataDataSource mDataSource;
        private final Uri mContentUri;
        private final ThrottledExecutor mThrottledExecutor;

        public PersonalMetadataObserver(Handler backgroundHandler, Uri contentUri, PersonalMetadataDataSource dataSource) {
            super(backgroundHandler);

            mContentUri = contentUri;
            mDataSource = dataSource;
            // Each observer owns its own executor, so throttling applies per URI.
            mThrottledExecutor = new TimeScalingThrottledExecutor(backgroundHandler);
        }

        @Override
        public boolean deliverSelfNotifications() {
            // Change notifications that this observer triggers itself are not delivered to it.
            return false;
        }

        @Override
        public void onChange(boolean selfChange, final Uri uri) {
            // onChange arrives on the background handler. The reaction is queued through the
            // throttled executor rather than run directly.
            mThrottledExecutor.queueTask(new Runnable() {
                @Override
                public void run() {
                    try {
                        mDataSource.onPersonalMetadataChanged(uri);
                    } catch (Exception e) {
                        // Caught and logged so that a failing listener does not propagate out of
                        // the queued task.
                        LogUtils.error(PersonalMetadataObserver.class, "Exception thrown when responding to onChange().", e);
                    }
                }
            });
        }

        @Override
        public boolean equals(Object otherObject) {
            boolean result = false;

            if (otherObject != null) {
                if (otherObject == this) {
                    result = true;
                } else if (otherObject instanceof PersonalMetadataObserver) {
                    PersonalMetadataObserver otherObserver = (PersonalMetadataObserver) otherObject;

                    // Observers for the same URI are equal even if their handlers or data sources
                    // differ. mMetadataObservers relies on this.
                    result = mContentUri.equals(otherObserver.getContentUri());
                }
            }

            return result;
        }

        @Override
        public int hashCode() {
            return mContentUri.hashCode();
        }

        protected Uri getContentUri() {
            return mContentUri;
        }
    }
}
