/*
 * Tests the location opt-in card and the location reporting setting behind it. With both location
 * providers off, asking for more cards should bring the lbs-optin card; the test fires its link
 * action as a client would, and LBSSettingManager must then report location reporting as on. The
 * second test checks that a reporting change written to system settings reaches a registered
 * LBSSettingChangeListener once the main looper runs.
 */
package com.amazon.pinochle.deviceagent.producers;

import static com.amazon.pinochle.deviceagent.AgentTestSupport.allCards;
import static com.amazon.pinochle.deviceagent.AgentTestSupport.app;
import static com.amazon.pinochle.deviceagent.AgentTestSupport.clientEvent;
import static com.amazon.pinochle.deviceagent.AgentTestSupport.await;
import static com.amazon.pinochle.deviceagent.AgentTestSupport.awaitRegistry;
import static com.amazon.pinochle.deviceagent.AgentTestSupport.deckHas;
import static com.amazon.pinochle.deviceagent.AgentTestSupport.signIn;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.location.LocationManager;
import android.os.Looper;
import android.provider.Settings;

import com.amazon.device.context.ContextCardPrivateConstants;
import com.amazon.pinochle.deviceagent.AgentTestRunner;
import com.amazon.pinochle.deviceagent.location.LBSSettingChangeListener;
import com.amazon.pinochle.deviceagent.location.LBSSettingManager;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;

import java.util.concurrent.Callable;

@RunWith(AgentTestRunner.class)
public class LBSOptInCardTest {

    @After
    public void signOut() throws Exception {
        signIn(null);
    }

    @Test
    public void optInCardAppearsWithLocationOffAndItsLinkTurnsLocationReportingOn() throws Exception {
        signIn("amzn1.account.test");
        LocationManager locationManager = (LocationManager) app().getSystemService(Context.LOCATION_SERVICE);
        // Both the GPS and network providers are disabled, so location is fully off, which is the
        // condition for the opt-in card.
        shadowOf(locationManager).setProviderEnabled(LocationManager.GPS_PROVIDER, false);
        shadowOf(locationManager).setProviderEnabled(LocationManager.NETWORK_PROVIDER, false);
        awaitRegistry();
        clientEvent(ContextCardPrivateConstants.Event.ON_MORE_CARDS);

        await(deckHas("lbs-optin", true));
        String card = allCards().toString();
        assertTrue(card, card.contains("Turn on location services"));

        // The client fires the link's broadcast action as the card describes it.
        JSONObject action = new JSONObject(card.substring(card.indexOf("{\"@class\":\"com.amazon.device.context.card.ui.AndroidIntentAction\""),
                card.indexOf("}", card.indexOf("AndroidIntentAction")) + 1));
        assertTrue(action.getBoolean("broadcast"));
        // Sent with a receiver permission, so only receivers holding that permission get the link
        // broadcast.
        app().sendBroadcast(new Intent(action.getString("intentAction")).setPackage(action.getString("packageName")),
                "com.amazon.pinochle.client.PINOCHLE_ACCESS");
        await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return LBSSettingManager.getSingletonInstance().isLocationReportingEnabled();
            }
        });
    }

    @Test
    public void reportingChangeReachesListenersAfterAClientHasReadIt() {
        final boolean[] notified = {false};
        LBSSettingManager manager = LBSSettingManager.getSingletonInstance();
        manager.registerListener(new LBSSettingChangeListener() {
            @Override
            public void onLBSSettingChanged() {
                notified[0] = true;
            }
        });
        // The setting is written and then read once through the manager, both before the main
        // looper runs.
        Settings.System.putInt(app().getContentResolver(), "location_reporting_enabled", 1);
        assertTrue(manager.isLocationReportingEnabled());

        // Running the main looper's pending tasks delivers the listener callback; without this
        // step the flag would still be false.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(notified[0]);
    }
}
