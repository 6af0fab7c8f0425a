/*
 * Tests that hiding a card type through the hide service removes that type's cards from the deck,
 * announces the hide by broadcast, and records it in the reconciler. A card from a client producer
 * is added and awaited first. The service is then started with that producer and type. The test
 * waits for both the removal and the broadcast before checking the broadcast's type and the hidden
 * flag.
 */
package com.amazon.pinochle.deviceagent.settings;

import static com.amazon.pinochle.deviceagent.AgentTestSupport.app;
import static com.amazon.pinochle.deviceagent.AgentTestSupport.await;
import static com.amazon.pinochle.deviceagent.AgentTestSupport.awaitRegistry;
import static com.amazon.pinochle.deviceagent.AgentTestSupport.card;
import static com.amazon.pinochle.deviceagent.AgentTestSupport.deckHas;
import static com.amazon.pinochle.deviceagent.AgentTestSupport.runService;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import com.amazon.device.context.ContextCardManager;
import com.amazon.pinochle.deviceagent.AgentTestRunner;
import com.amazon.pinochle.deviceagent.card.CardReconciler;

import org.junit.Test;
import org.junit.runner.RunWith;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

@RunWith(AgentTestRunner.class)
public class HideCardServiceTest {

    @Test
    public void hidingACardTypeRemovesItsCardsAndIsAnnounced() throws Exception {
        final List<Intent> hidden = new ArrayList<Intent>();
        // An intent matches a filter only if all of the intent's categories are in the filter.
        // Listing both categories lets the announcement carry either or both of them.
        IntentFilter filter = new IntentFilter("com.amazon.pinochle.api.ON_HIDE_CARD");
        filter.addCategory("com.amazon.pinochle.card");
        filter.addCategory("com.amazon.pim.card");
        app().registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                hidden.add(intent);
            }
        }, filter);
        // The registry is loaded before the card is added, so the card is accepted into the deck.
        awaitRegistry();
        // The card is added through the client manager under the same producer that is hidden
        // below.
        new ContextCardManager(app(), "com.amazon.pim.card").addCards(card("com.amazon.pim.card", "pimcard", "reminder"));
        await(deckHas("reminder", true));

        runService(new Intent(app(), HideCardService.class).putExtra("card_producer", "com.amazon.pim.card")
                .putExtra("card_type", "pimcard"));

        // Removal and announcement are awaited separately, so neither step may be assumed to come
        // first.
        await(deckHas("reminder", false));
        await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return !hidden.isEmpty();
            }
        });
        // Only the first delivery is read. It must name the hidden card type.
        assertEquals("pimcard", hidden.get(0).getStringExtra("card_type"));
        assertTrue(CardReconciler.getSingletonInstance(app()).isCardHidden("com.amazon.pim.card", "pimcard"));
    }
}
