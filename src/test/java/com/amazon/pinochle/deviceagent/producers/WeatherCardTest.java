/*
 * Tests the weather card end to end against a weather service that answers from fixed place data
 * for two places. Each test feeds a location fix, waits until the deck holds the matching place,
 * and then checks the card's text. One test sees the card arrive with only Wi-Fi connected. Others
 * change the default locale or time zone, send the matching system broadcast, and wait for the
 * card to be rebuilt. The last test hides the weather card type and checks that later fixes bring
 * no card back.
 */
package com.amazon.pinochle.deviceagent.producers;

import static com.amazon.pinochle.deviceagent.AgentTestSupport.allCards;
import static com.amazon.pinochle.deviceagent.AgentTestSupport.addPlace;
import static com.amazon.pinochle.deviceagent.AgentTestSupport.app;
import static com.amazon.pinochle.deviceagent.AgentTestSupport.locationFix;
import static com.amazon.pinochle.deviceagent.AgentTestSupport.await;
import static com.amazon.pinochle.deviceagent.AgentTestSupport.bindWeatherService;
import static com.amazon.pinochle.deviceagent.AgentTestSupport.awaitRegistry;
import static com.amazon.pinochle.deviceagent.AgentTestSupport.deckHas;
import static com.amazon.pinochle.deviceagent.AgentTestSupport.runService;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.amazon.pinochle.deviceagent.AgentTestRunner;
import com.amazon.pinochle.deviceagent.settings.HideCardService;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.Properties;
import java.util.TimeZone;
import java.util.concurrent.Callable;

import standin.WeatherServiceStandIn;

@RunWith(AgentTestRunner.class)
public class WeatherCardTest {

    @Before
    public void setUp() throws Exception {
        // Two places, one per test group. Berlin's hourly list is short, but no test here reads
        // its hourly labels.
        Properties places = new Properties();
        addPlace(places, "sea", "Seattle, WA", "47.6", "-122.3", "DAY_SUNNY", "20", "22", "10",
                "19,18,17,16,15,14,13,12,11,10,9,8");
        addPlace(places, "ber", "Berlin", "52.5", "13.4", "SNOW", "-3", "0", "-6", "-3,-4");
        bindWeatherService(new WeatherServiceStandIn(places));
        // Runs before each test, so every test starts with the weather service bound and the
        // registry loaded.
        awaitRegistry();
    }

    @Test
    public void locationFixGivesAWeatherCardOfThatPlace() throws Exception {
        // These coordinates are a little off the listed 47.6, -122.3. The place is still matched,
        // so the lookup does not need exact coordinates.
        locationFix(47.61, -122.33);

        await(deckHas("Seattle, WA", true));
        String deck = allCards().toString();
        // The values 68, 72/50 match the listed 20, 22 and 10 read as Celsius and shown in
        // Fahrenheit under the default locale, where 22 gives 71.6, shown as 72.
        assertTrue(deck, deck.contains("68°"));
        assertTrue(deck, deck.contains("72°/50°"));
        assertTrue(deck, deck.contains("icon_sunny"));
    }

    @Test
    public void wifiOnlyDeviceGetsAWeatherCard() throws Exception {
        ConnectivityManager connectivity = (ConnectivityManager) app().getSystemService(Context.CONNECTIVITY_SERVICE);
        // Removes mobile data and leaves only a connected Wi-Fi network, so the card must not
        // depend on a mobile connection.
        shadowOf(connectivity).setNetworkInfo(ConnectivityManager.TYPE_MOBILE, null);
        shadowOf(connectivity).setNetworkInfo(ConnectivityManager.TYPE_WIFI, ShadowNetworkInfo.newInstance(
                NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        locationFix(47.61, -122.33);

        await(deckHas("Seattle, WA", true));
    }

    @Test
    public void localeChangeServesTheWeatherCardInTheNewLocale() throws Exception {
        locationFix(52.5, 13.4);
        await(deckHas("Berlin", true));

        // Both the default locale and the broadcast are needed. The broadcast triggers the
        // rebuild, and the new default is what the rebuilt card is made in.
        Locale.setDefault(Locale.GERMANY);
        app().sendBroadcast(new Intent(Intent.ACTION_LOCALE_CHANGED));
        // Waits for the locale field of the rebuilt card, because the place name alone was already
        // present before the change.
        await(deckHas("\"locale\":\"de_DE\"", true));
        String deck = allCards().toString();
        // In the German locale the temperature is -3, as listed, rather than a converted value.
        assertTrue(deck, deck.contains("-3°") && deck.contains("Berlin"));
    }

    @Test
    public void timeZoneChangeRebuildsTheHourlyLabelsAndDateInTheNewZone() throws Exception {
        // Starts in UTC so that the move to Tokyo changes every hourly label.
        TimeZone.setDefault(TimeZone.getTimeZone("UTC"));
        locationFix(47.61, -122.33);
        await(deckHas("Seattle, WA", true));

        TimeZone.setDefault(TimeZone.getTimeZone("Asia/Tokyo"));
        app().sendBroadcast(new Intent(Intent.ACTION_TIMEZONE_CHANGED));
        await(new Callable<Boolean>() {
            @Override
            public Boolean call() throws Exception {
                // The first hourly point is the first whole hour at least three hours after the fetch.
                long hour = System.currentTimeMillis() / 3600000 * 3600000;
                // Both date formats take the default zone at construction, which is Tokyo by now.
                // So a match proves the card was rebuilt in the new zone.
                SimpleDateFormat label = new SimpleDateFormat("h a");
                String deck = allCards().toString();
                return (deck.contains("\"" + label.format(new Date(hour + 4 * 3600000)) + "\"")
                        || deck.contains("\"" + label.format(new Date(hour + 3 * 3600000)) + "\""))
                        && deck.contains("Last updated " + new SimpleDateFormat("MMM d").format(new Date()));
            }
        });
    }

    @Test
    public void hiddenWeatherCardIsWithdrawn() throws Exception {
        locationFix(52.5, 13.4);
        await(deckHas("Berlin", true));

        // Hides every card of the weather producer's weather type through the same service the
        // settings use.
        runService(new Intent(app(), HideCardService.class).putExtra("card_producer", "com.amazon.cards.weather")
                .putExtra("card_type", "weather"));
        await(deckHas("Berlin", false));

        locationFix(47.6, -122.3);
        // The later check would pass at once if the agent had not yet acted. The one-second pause
        // gives the new fix time to yield a card if hiding did not stop it.
        Thread.sleep(1000);
        await(deckHas("Seattle", false));
    }
}
