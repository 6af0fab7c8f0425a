/*
 * Tests the debug card producer service through its produce, hide, unhide and clear actions on an
 * eng build. Cards are made from a named template, and their ids take the form template-idxN. The
 * test checks each step either in the deck or directly in the card store. Hiding is read back from
 * the reconciler, and clearing must remove the stored card.
 */
package com.amazon.pinochle.deviceagent.producers.debug;

import static com.amazon.pinochle.deviceagent.AgentTestSupport.app;
import static com.amazon.pinochle.deviceagent.AgentTestSupport.await;
import static com.amazon.pinochle.deviceagent.AgentTestSupport.deckHas;
import static com.amazon.pinochle.deviceagent.AgentTestSupport.runService;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import com.amazon.pinochle.deviceagent.AgentTestRunner;
import com.amazon.pinochle.deviceagent.card.CardReconciler;
import com.amazon.pinochle.deviceagent.card.CardsDAO;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.shadows.ShadowSystemProperties;

import java.util.Arrays;
import java.util.concurrent.Callable;

@RunWith(AgentTestRunner.class)
public class DebugCardProducerTest {

    /**
     * Polling condition that reads the stored cards straight from the DAO, not the deck. It is
     * true when the id's presence in their string form equals present.
     */
    private static Callable<Boolean> stored(final String cardId, final boolean present) {
        return new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return Arrays.toString(CardsDAO.getSingletonInstance(app()).readCards()).contains(cardId) == present;
            }
        };
    }

    @Test
    public void debugCardsAreAddedHiddenAndCleared() throws Exception {
        // The build type is set to eng first, on the same pattern the other tests use to turn on
        // debug-only paths.
        ShadowSystemProperties.override("ro.build.type", "eng");

        runService(new Intent("com.amazon.pinochle.deviceagent.debug.PRODUCE_DEBUG_CARDS")
                .setClass(app(), DebugCardProducer.class).putExtra("template", "template1").putExtra("numCards", "2"));
        // With numCards 2, the last card is idx1, because the indices count from idx0 as the
        // template7 card below shows. Its presence shows both cards were made.
        await(deckHas("template1-idx1", true));

        runService(new Intent("com.amazon.pinochle.deviceagent.debug.HIDE_DEBUG_CARDS").setClass(app(), DebugCardProducer.class));
        // Checked at once, with no wait, so the hide action must have taken effect when runService
        // returns.
        assertTrue(CardReconciler.getSingletonInstance(app()).isCardHidden("com.amazon.pinochle.deviceagent", "debug_card"));

        // Unhiding comes first, so the template7 card is not produced into a hidden type.
        runService(new Intent("com.amazon.pinochle.deviceagent.debug.UNHIDE_DEBUG_CARDS").setClass(app(), DebugCardProducer.class));
        runService(new Intent("com.amazon.pinochle.deviceagent.debug.PRODUCE_DEBUG_CARDS")
                .setClass(app(), DebugCardProducer.class).putExtra("template", "template7"));
        await(stored("template7-idx0", true));
        runService(new Intent("com.amazon.pinochle.deviceagent.debug.CLEAR_ALL_DEBUG_CARDS").setClass(app(), DebugCardProducer.class));
        await(stored("template7-idx0", false));
    }
}
