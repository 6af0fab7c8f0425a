/*
 * Tests that a more-cards client event makes both the weather producer and the datastore-backed
 * news producer replace their cards. The test first gives each producer data: a place for the
 * weather service and one article row in the datastore. It then moves the device into that place
 * and raises a foreground event, which yields a first card from each producer. It records the card
 * ids, raises the more-cards event and waits until both producers show a card id that differs from
 * the recorded one.
 */
package com.amazon.pinochle.deviceagent.producers;

import static com.amazon.pinochle.deviceagent.AgentTestSupport.allCards;
import static com.amazon.pinochle.deviceagent.AgentTestSupport.addPlace;
import static com.amazon.pinochle.deviceagent.AgentTestSupport.app;
import static com.amazon.pinochle.deviceagent.AgentTestSupport.clientEvent;
import static com.amazon.pinochle.deviceagent.AgentTestSupport.locationFix;
import static com.amazon.pinochle.deviceagent.AgentTestSupport.await;
import static com.amazon.pinochle.deviceagent.AgentTestSupport.bindWeatherService;
import static com.amazon.pinochle.deviceagent.AgentTestSupport.awaitRegistry;

import android.content.ContentValues;
import android.net.Uri;

import com.amazon.device.context.ContextCardPrivateConstants;
import com.amazon.pinochle.deviceagent.AgentTestRunner;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;

import java.util.HashMap;
import java.util.Map;
import java.util.Properties;
import java.util.concurrent.Callable;

import standin.RowStoreProvider;
import standin.WeatherServiceStandIn;

@RunWith(AgentTestRunner.class)
public class MoreCardsTest {

    /** @return the card id of each producer's card in the deck. */
    private static Map<String, String> cardIds() throws Exception {
        // Reads every card in the deck as JSON and keys its cardId by its producer. If a producer
        // has several cards, the one read last overwrites the others, so the map holds exactly one
        // id per producer.
        Map<String, String> cardIds = new HashMap<String, String>();
        for (String card : allCards()) {
            JSONObject json = new JSONObject(card);
            cardIds.put(json.getString("producer"), json.getString("cardId"));
        }
        return cardIds;
    }

    /**
     * Builds a polling condition that is true only once every named producer has a card whose id
     * differs from the one in before. A producer that has no card at all keeps the condition
     * false.
     */
    private static Callable<Boolean> newCardsOf(final Map<String, String> before, final String... producers) {
        return new Callable<Boolean>() {
            @Override
            public Boolean call() throws Exception {
                Map<String, String> now = cardIds();
                for (String producer : producers) {
                    // A producer missing from before maps to null, and equals(null) is false. So
                    // with an empty before map, any card at all from that producer passes.
                    if (now.get(producer) == null || now.get(producer).equals(before.get(producer))) {
                        return false;
                    }
                }
                return true;
            }
        };
    }

    @Test
    public void moreCardsAsksEveryProducerForANewCard() throws Exception {
        // The weather service answers from these place properties, so the fix at the same
        // coordinates below resolves to this place.
        Properties places = new Properties();
        addPlace(places, "sea", "Seattle, WA", "47.6", "-122.3", "CLOUDY", "12", "14", "8",
                "12,12,11,11,10,10,9,9,9,8,8,8");
        bindWeatherService(new WeatherServiceStandIn(places));
        // Registers an in-memory row store under the datastore authority, so the article insert
        // and the producer's later reads reach the same rows.
        Robolectric.setupContentProvider(RowStoreProvider.class, "com.yahoo.datastore");
        ContentValues article = new ContentValues();
        article.put("title", "Morning briefing");
        // Stored in epoch seconds: the current millis divided by 1000.
        article.put("publishedAt", System.currentTimeMillis() / 1000);
        app().getContentResolver().insert(Uri.parse("content://com.yahoo.datastore/v1/digest/articles"), article);
        // Waits for the card registry to load before any event is raised, so that the producers'
        // cards are accepted into the deck.
        awaitRegistry();
        locationFix(47.6, -122.3);
        clientEvent(ContextCardPrivateConstants.Event.ON_FOREGROUND);
        // The first round uses an empty map, so it only waits for each producer to have some card.
        await(newCardsOf(new HashMap<String, String>(), "com.amazon.cards.weather", "com.yahoo.mobile.client.android.atom"));

        // The snapshot is taken after the first round, so the final wait passes only if each
        // producer replaces its card. Sleeping 1100 ms, just over one second, makes sure the next
        // second-based id cannot equal the recorded one.
        Map<String, String> before = cardIds();
        // Card ids of these producers are made from the time in seconds.
        Thread.sleep(1100);
        clientEvent(ContextCardPrivateConstants.Event.ON_MORE_CARDS);

        await(newCardsOf(before, "com.amazon.cards.weather", "com.yahoo.mobile.client.android.atom"));
    }
}
