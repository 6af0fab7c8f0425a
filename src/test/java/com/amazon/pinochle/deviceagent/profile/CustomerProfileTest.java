/*
 * Tests that a change to the device owner's home address in the contacts profile is broadcast and
 * picked up by the profile manager. The test registers a counting receiver for the address-changed
 * action and puts an in-memory row store behind the contacts authority. It then inserts a home
 * postal row into the profile's data directory and waits for at least one broadcast. Last, it
 * reads the city back from the manager.
 */
package com.amazon.pinochle.deviceagent.profile;

import static com.amazon.pinochle.deviceagent.AgentTestSupport.app;
import static com.amazon.pinochle.deviceagent.AgentTestSupport.await;
import static org.junit.Assert.assertEquals;

import android.content.BroadcastReceiver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.StructuredPostal;

import com.amazon.pinochle.deviceagent.AgentTestRunner;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;

import java.util.concurrent.Callable;
import java.util.concurrent.atomic.AtomicInteger;

import standin.RowStoreProvider;

@RunWith(AgentTestRunner.class)
public class CustomerProfileTest {

    @Test
    public void profileAddressChangeIsBroadcastToClients() throws Exception {
        // Atomic because the receiver and the polling condition may run on different threads.
        final AtomicInteger broadcasts = new AtomicInteger();
        app().registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                broadcasts.incrementAndGet();
            }
        }, new IntentFilter("com.amazon.pinochle.deviceagent.action.PROFILE_ADDRESS_CHANGED"));
        // The receiver is registered before the row is inserted, so a broadcast sent as soon as
        // the change is seen is not missed.
        Robolectric.setupContentProvider(RowStoreProvider.class, ContactsContract.AUTHORITY);

        ContentValues home = new ContentValues();
        home.put(ContactsContract.Data.MIMETYPE, StructuredPostal.CONTENT_ITEM_TYPE);
        home.put(StructuredPostal.TYPE, StructuredPostal.TYPE_HOME);
        home.put(StructuredPostal.STREET, "1 Main St");
        home.put(StructuredPostal.CITY, "Springfield");
        home.put(StructuredPostal.FORMATTED_ADDRESS, "1 Main St, Springfield");
        // The remaining address fields are stored as explicit nulls, not left out. The change is
        // still picked up with only street, city and formatted address set.
        home.putNull(StructuredPostal.REGION);
        home.putNull(StructuredPostal.COUNTRY);
        home.putNull(StructuredPostal.POSTCODE);
        home.putNull(StructuredPostal.POBOX);
        app().getContentResolver().insert(Uri.withAppendedPath(ContactsContract.Profile.CONTENT_URI,
                ContactsContract.Contacts.Data.CONTENT_DIRECTORY), home);

        await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // Waits for any number of broadcasts above zero, so repeated change notices do not
                // fail the test.
                return broadcasts.get() > 0;
            }
        });
        // Read after the broadcast, so the manager must already hold the new address when it
        // announces the change.
        assertEquals("Springfield",
                CustomerProfileManager.getInstance().getAddress(CustomerProfileAddressType.HOME).getCity());
    }
}
