/*
 * Tests that the event service rebroadcasts the intent it is given, extras included. This uses the
 * plain Robolectric runner, not the agent's runner. A receiver is registered for the same action,
 * the service is built, and its handler is called directly with the event. The main looper is then
 * idled so the queued broadcast reaches the receiver.
 */
package com.amazon.pinochle.deviceagent.service;

import static org.junit.Assert.assertEquals;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)

public class EventServiceTest {

    @Test
    public void relaysTheIntentItIsStartedWith() {
        // Filled on the main looper when the broadcast is delivered, so it stays empty until the
        // looper is idled.
        final List<Intent> received = new ArrayList<Intent>();
        RuntimeEnvironment.getApplication().registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                received.add(intent);
            }
        }, new IntentFilter("com.amazon.pinochle.api.CARDS_REFRESHED"));

        Intent event = new Intent("com.amazon.pinochle.api.CARDS_REFRESHED").putExtra("source_id", "weather");
        // The handler is called directly on this thread rather than through start, so the relay
        // has been sent when it returns.
        Robolectric.buildIntentService(EventService.class, event).create().get().onHandleIntent(event);
        // Without this, the relayed broadcast would stay queued and received would still be empty.
        ShadowLooper.idleMainLooper();

        // The test never broadcasts event itself, so exactly one delivery proves the service
        // relayed it once.
        assertEquals(1, received.size());
        assertEquals("weather", received.get(0).getStringExtra("source_id"));
    }
}
