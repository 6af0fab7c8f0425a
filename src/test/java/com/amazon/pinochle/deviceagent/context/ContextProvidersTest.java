/*
 * Checks three things: a location fix is stored by LocationDAO and published through the
 * customer-context content provider, deleting from that provider notifies observers, and the
 * platform settings provider answers with a version row. The location test waits first for
 * storage, then for the provider row, and only then deletes, so each step starts from the state
 * the previous one left.
 */
package com.amazon.pinochle.deviceagent.context;

import static com.amazon.pinochle.deviceagent.AgentTestSupport.app;
import static com.amazon.pinochle.deviceagent.AgentTestSupport.locationFix;
import static com.amazon.pinochle.deviceagent.AgentTestSupport.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.database.ContentObserver;
import android.database.Cursor;
import android.net.Uri;

import com.amazon.device.context.CustomerContextContract;
import com.amazon.pinochle.deviceagent.AgentTestRunner;
import com.amazon.pinochle.deviceagent.location.LocationDAO;

import org.junit.Test;
import org.junit.runner.RunWith;

import java.util.concurrent.Callable;

@RunWith(AgentTestRunner.class)
public class ContextProvidersTest {

    @Test
    public void locationFixIsKeptAndPublishedToOtherApps() throws Exception {
        locationFix(40.7, -74.0);

        await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // retrieveLocations is called with 3600000L and must return something; an empty
                // list keeps await waiting.
                return !LocationDAO.getSingletonInstance(app()).retrieveLocations(3600000L).isEmpty();
            }
        });
        await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // The first row must be a LOCATION context whose current_context text includes the
                // 40.7 latitude from the fix.
                try (Cursor cursor = app().getContentResolver().query(CustomerContextContract.CUSTOMER_CONTEXT_CONTENT_URI,
                        null, null, null, null)) {
                    return cursor.moveToFirst() && "LOCATION".equals(cursor.getString(cursor.getColumnIndex("context_type")))
                            && cursor.getString(cursor.getColumnIndex("current_context")).contains("40.7");
                }
            }
        });

        // Another app watching the contexts sees them deleted.
        final boolean[] changed = {false};
        // The observer is registered only after the row exists, so only the deletion below can set
        // the flag.
        app().getContentResolver().registerContentObserver(CustomerContextContract.CUSTOMER_CONTEXT_CONTENT_URI, true,
                new ContentObserver(null) {
                    @Override
                    public void onChange(boolean selfChange) {
                        changed[0] = true;
                    }
                });
        assertTrue(app().getContentResolver().delete(CustomerContextContract.CUSTOMER_CONTEXT_CONTENT_URI, null, null) > 0);
        // The flag is checked right after delete returns, so the observer must be notified before
        // delete completes, with no looper being run.
        assertTrue(changed[0]);
    }

    @Test
    public void platformSettingsAnswerThePlatformVersion() {
        // Column 0 of the first row holds the setting name and column 1 its value.
        try (Cursor cursor = app().getContentResolver().query(
                Uri.parse("content://com.amazon.pinochle.deviceagent.platformsettings/"), null, null, null, null)) {
            assertTrue(cursor.moveToFirst());
            assertEquals("platformVersion", cursor.getString(0));
            assertEquals("1", cursor.getString(1));
        }
    }
}
