/*
 * Exercises the card deck end to end: cards go in through ContextCardManager under one producer,
 * and the tests observe the result through the deck helpers and through broadcasts caught by a
 * receiver. setUp registers that receiver before awaiting the registry, so every test can rely on
 * its refresh and dismiss broadcasts landing in mBroadcasts. The tests cover delivery with a
 * refresh broadcast, dismissal that blocks re-adding, leaving out expired, foreign-locale and
 * excess cards, and rejecting an unregistered card type.
 */
package com.amazon.pinochle.deviceagent.card;

import static com.amazon.pinochle.deviceagent.AgentTestSupport.allCards;
import static com.amazon.pinochle.deviceagent.AgentTestSupport.app;
import static com.amazon.pinochle.deviceagent.AgentTestSupport.await;
import static com.amazon.pinochle.deviceagent.AgentTestSupport.awaitRegistry;
import static com.amazon.pinochle.deviceagent.AgentTestSupport.card;
import static com.amazon.pinochle.deviceagent.AgentTestSupport.deckHas;
import static com.amazon.pinochle.deviceagent.AgentTestSupport.runService;
import static com.amazon.pinochle.deviceagent.AgentTestSupport.runStartedServices;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import com.amazon.device.context.ContextCardManager;
import com.amazon.device.context.ContextCardPrivateConstants;
import com.amazon.device.context.ExtTypesHelper;
import com.amazon.device.context.card.Card;
import com.amazon.device.context.card.CardBuilder;
import com.amazon.device.context.card.ui.Template7;
import com.amazon.pinochle.deviceagent.AgentTestRunner;
import com.amazon.pinochle.deviceagent.service.LocalProviderService;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

@RunWith(AgentTestRunner.class)
public class CardDeckTest {

    private static final String PRODUCER = "AmazonMobileShopping";
    private static final String TYPE = "ShipmentTracking";

    /**
     * Written by the receiver from setUp and read by received(). JUnit creates a new test instance
     * per test method, so each test gets its own list.
     */
    private final List<Intent> mBroadcasts = new ArrayList<Intent>();

    @Before
    public void setUp() throws Exception {
        // Only the refresh and dismiss actions are recorded. With PRODUCER as the filter's
        // category, a broadcast that carries any other category does not match.
        IntentFilter filter = new IntentFilter("com.amazon.pinochle.api.CARDS_REFRESHED");
        filter.addAction("com.amazon.pinochle.api.ON_DISMISS_CARD");
        filter.addCategory(PRODUCER);
        app().registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                mBroadcasts.add(intent);
            }
        }, filter);
        // The receiver is already registered here, so broadcasts sent while awaitRegistry waits
        // are recorded too.
        awaitRegistry();
    }

    /**
     * Builds a condition for await that is true once any recorded broadcast has exactly the given
     * action. It rescans the whole list on every call, so an action received before the condition
     * was built still counts.
     */
    private Callable<Boolean> received(final String action) {
        return new Callable<Boolean>() {
            @Override
            public Boolean call() {
                for (Intent intent : mBroadcasts) {
                    if (action.equals(intent.getAction())) {
                        return true;
                    }
                }
                return false;
            }
        };
    }

    @Test
    public void producerCardsReachTheClientAndRefreshIsBroadcast() throws Exception {
        new ContextCardManager(app(), PRODUCER).addCards(card(PRODUCER, TYPE, "order-1"));

        await(deckHas("order-1", true));
        await(received("com.amazon.pinochle.api.CARDS_REFRESHED"));
    }

    @Test
    public void dismissedCardLeavesTheDeckIsAnnouncedAndIsNotAddedAgain() throws Exception {
        Card card = card(PRODUCER, TYPE, "order-2");
        new ContextCardManager(app(), PRODUCER).addCards(card);
        await(deckHas("order-2", true));

        // Dismisses the way a client does: DISMISS_CARDS goes to LocalProviderService with the
        // producer as source_id, and the card is serialized by ExtTypesHelper inside a
        // {"cards":[...]} wrapper.
        runService(new Intent(ContextCardPrivateConstants.Action.DISMISS_CARDS)
                .setClass(app(), LocalProviderService.class).putExtra("source_id", PRODUCER)
                .putExtra("cards", "{\"cards\":[" + new ExtTypesHelper().writeCardAsString(card) + "]}"));
        await(deckHas("order-2", false));
        await(received("com.amazon.pinochle.api.ON_DISMISS_CARD"));

        // This is a new Card object that only shares producer, type and id with the dismissed one,
        // and the test expects the deck to keep it out all the same.
        new ContextCardManager(app(), PRODUCER).addCards(card(PRODUCER, TYPE, "order-2"));
        // Handles services that have already been started, so the assertion below comes after the
        // re-add is processed instead of racing it.
        runStartedServices();
        assertFalse(allCards().toString().contains("order-2"));
    }

    @Test
    public void expiredWrongLocaleAndOverLimitCardsAreLeftOut() throws Exception {
        long now = System.currentTimeMillis();
        List<Card> cards = new ArrayList<Card>();
        // Its expiry is earlier than now, so the card is already expired when it is added.
        cards.add(new CardBuilder().withProducer(PRODUCER).withType(TYPE).withCardId("expired").withInstanceId("1")
                .withCreateTime(now - 2000).withExpiry(now - 1000).withDataLocale("en_US")
                .withTemplates(new Template7.Builder("expired").build()).build());
        // This card is valid in time but has a fr_FR data locale, so only the locale can keep it
        // out.
        cards.add(new CardBuilder().withProducer(PRODUCER).withType(TYPE).withCardId("french").withInstanceId("1")
                .withCreateTime(now).withExpiry(now + 100000).withDataLocale("fr_FR")
                .withTemplates(new Template7.Builder("french").build()).build());
        // Six otherwise valid parcels, making eight cards in the batch. The test expects exactly
        // five parcels to be shown, so the deck's limit must cut one of them.
        for (int i = 1; i <= 6; i++) {
            cards.add(card(PRODUCER, TYPE, "parcel-" + i));
        }
        new ContextCardManager(app(), PRODUCER).addCards(cards.toArray(new Card[0]));
        // Waits on the count reaching 5 rather than on one id, because the test does not assert
        // which parcel is dropped.
        await(new Callable<Boolean>() {
            @Override
            public Boolean call() throws Exception {
                return shownParcels() == 5;
            }
        });

        String deck = allCards().toString();
        assertFalse(deck.contains("expired"));
        assertFalse(deck.contains("french"));
        // The count is checked again after the pause, so a sixth parcel arriving late fails the
        // test instead of slipping past the wait.
        Thread.sleep(500);
        assertEquals(5, shownParcels());
    }

    /**
     * Counts which of parcel-1 to parcel-6 appear in the deck text; a deck holding parcel-1
     * through parcel-5 gives 5. Substring matching is enough because no id in this range is a
     * prefix of another.
     */
    private static int shownParcels() throws Exception {
        String deck = allCards().toString();
        int shown = 0;
        for (int i = 1; i <= 6; i++) {
            shown += deck.contains("parcel-" + i) ? 1 : 0;
        }
        return shown;
    }

    @Test
    public void cardOfAnUnregisteredTypeIsLeftOut() throws Exception {
        // Both cards go in with one call. Once order-3 shows up, the batch has been handled, so
        // the absence of stray is checked after its processing and not before.
        new ContextCardManager(app(), PRODUCER).addCards(card(PRODUCER, "unknownType", "stray"),
                card(PRODUCER, TYPE, "order-3"));
        await(deckHas("order-3", true));
        assertTrue(!allCards().toString().contains("stray"));
    }
}
