/*
 * Tests the news digest and finance cards, which the producer builds from rows in a datastore
 * content provider. Before each test, an in-memory provider is registered and the registry is
 * loaded. The tests then insert or update rows, raise client events, and wait until the deck shows
 * the expected cards. The finance test checks that a followed symbol gets a detail card only after
 * its change grows large enough, while the list card names every followed symbol.
 */
package com.amazon.pinochle.deviceagent.producers;

import static com.amazon.pinochle.deviceagent.AgentTestSupport.allCards;
import static com.amazon.pinochle.deviceagent.AgentTestSupport.app;
import static com.amazon.pinochle.deviceagent.AgentTestSupport.clientEvent;
import static com.amazon.pinochle.deviceagent.AgentTestSupport.await;
import static com.amazon.pinochle.deviceagent.AgentTestSupport.awaitRegistry;
import static com.amazon.pinochle.deviceagent.AgentTestSupport.deckHas;
import static org.junit.Assert.assertTrue;

import android.content.ContentValues;
import android.net.Uri;

import com.amazon.device.context.ContextCardPrivateConstants;
import com.amazon.pinochle.deviceagent.AgentTestRunner;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;

import standin.RowStoreProvider;

@RunWith(AgentTestRunner.class)
public class YahooCardsTest {

    /**
     * Base of every table path. The paths passed to insert are appended to it.
     */
    private static final Uri DATASTORE = Uri.parse("content://com.yahoo.datastore/");

    @Before
    public void setUp() throws Exception {
        Robolectric.setupContentProvider(RowStoreProvider.class, "com.yahoo.datastore");
        awaitRegistry();
    }

    /**
     * Takes alternating column names and values, so the array length must be even, or the read at
     * i + 1 runs past the end. Every value is stored as a string through String.valueOf, including
     * numbers such as the timestamps.
     */
    private static void insert(String path, Object... columnsAndValues) {
        ContentValues values = new ContentValues();
        for (int i = 0; i < columnsAndValues.length; i += 2) {
            values.put((String) columnsAndValues[i], String.valueOf(columnsAndValues[i + 1]));
        }
        app().getContentResolver().insert(Uri.withAppendedPath(DATASTORE, path), values);
    }

    @Test
    public void newsDigestCardListsTheGivenArticles() throws Exception {
        // Epoch seconds, shared by every inserted row so that all of them carry the same time.
        long now = System.currentTimeMillis() / 1000;
        for (int i = 1; i <= 3; i++) {
            insert("v1/digest/articles", "title", "Headline " + i, "publisher", "Paper " + i, "publishedAt", now,
                    "deepLink", "https://news.example/" + i, "imageUri", "https://news.example/" + i + ".png");
        }
        clientEvent(ContextCardPrivateConstants.Event.ON_FOREGROUND);
        // Both events are raised. The digest card is then awaited by its last headline, and the
        // first two are checked once it is there.
        clientEvent(ContextCardPrivateConstants.Event.ON_MORE_CARDS);

        await(deckHas("Headline 3", true));
        String deck = allCards().toString();
        assertTrue(deck.contains("Headline 1") && deck.contains("Headline 2"));
    }

    @Test
    public void stockPastTheThresholdGetsACardAndTheListShowsTheFollowedSymbols() throws Exception {
        long now = System.currentTimeMillis() / 1000;
        // Both symbols start with a 0.5 percent change, which gives a list card but, as the next
        // assertion shows, no detail card.
        insert("v1/finance/symbol", "symbol", "AMZN", "price", "100", "changePercent", "0.5", "updatedAt", now,
                "deepLink", "https://finance.example/AMZN", "packageName", "com.yahoo.mobile.client.android.atom");
        insert("v1/finance/symbol", "symbol", "MSFT", "price", "300", "changePercent", "0.5", "updatedAt", now,
                "deepLink", "https://finance.example/MSFT", "packageName", "com.yahoo.mobile.client.android.atom");
        insert("v1/finance/news", "symbol", "MSFT", "title", "Shares jump", "publisher", "Wire", "publishedAt", now,
                "uri", "https://finance.example/news/1", "summary", "Up");
        clientEvent(ContextCardPrivateConstants.Event.ON_FOREGROUND);
        await(deckHas("stockList", true));
        // Fails if a detail card exists already, so the detail card awaited later must come from
        // the update.
        assertTrue(!allCards().toString().contains("stockDetails"));

        ContentValues jump = new ContentValues();
        jump.put("price", "322");
        jump.put("changePercent", "7.5");
        // Raises only MSFT's price and change, to 7.5 percent, which is past the threshold that
        // 0.5 was under.
        app().getContentResolver().update(Uri.withAppendedPath(DATASTORE, "v1/finance/symbol"), jump, "symbol = ?",
                new String[] {"MSFT"});
        // The update alone is not awaited. The view-open event is what makes the producer read the
        // rows again.
        clientEvent(ContextCardPrivateConstants.Event.ON_VIEW_OPEN);
        await(deckHas("stockDetails", true));
        String deck = allCards().toString();
        assertTrue(deck, deck.contains("AMZN") && deck.contains("MSFT"));
        // The news row is tied to MSFT, so its headline appearing shows the detail card carries
        // the symbol's news.
        assertTrue(deck, deck.contains("Shares jump"));
    }
}
