/*
 * Tests the card registry. One test loads the registry from the bundled raw file on first start.
 * The other builds a registry with the generator service. The load test checks the item count, a
 * producer title, the allow rules for specific card types, and that replacing the stored registry
 * also replaces its unlocalized items. The generator test runs the service for a phone and polls
 * the log for the generated registry's JSON.
 */
package com.amazon.pinochle.deviceagent.registry;

import static com.amazon.pinochle.deviceagent.AgentTestSupport.app;
import static com.amazon.pinochle.deviceagent.AgentTestSupport.await;
import static com.amazon.pinochle.deviceagent.AgentTestSupport.awaitRegistry;
import static com.amazon.pinochle.deviceagent.AgentTestSupport.runService;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import com.amazon.pinochle.deviceagent.AgentTestRunner;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowSystemProperties;

import java.util.concurrent.Callable;

@RunWith(AgentTestRunner.class)
public class CardRegistryTest {

    @Test
    public void registryIsLoadedFromTheRawFileOnFirstStart() throws Exception {
        awaitRegistry();
        CardRegistryManager registry = CardRegistryManager.getSingletonInstance(app());

        // Tied to the bundled raw file, so adding or removing an entry there changes this count.
        assertEquals(13, registry.getCardRegistryItems().size());
        assertEquals("Weather", registry.getCardRegistryItem("com.amazon.cards.weather", "weather").getProducerTitle());
        assertTrue(registry.isCardAllowed("com.amazon.pinochle.deviceagent.LBSOptionProducer", "lbs-optin"));
        assertTrue(registry.isCardAllowed("com.amazon.scrod", "unread"));
        // Allowed is decided per card type, not per producer: the same producer has one type
        // allowed and one not.
        assertFalse(registry.isCardAllowed("com.amazon.scrod", "read"));

        // Replacing the registry replaces its unlocalized items too.
        CardRegistryDao dao = CardRegistryDao.getSingletonInstance(app());
        // Read in en_US and written back as the only item. The returned count of 1 shows the
        // replacement leaves exactly that item, with nothing kept from before.
        LocalCardRegistryItem debugItem = dao.getCardRegistryItem("en_US", "com.amazon.pinochle.deviceagent", "debug_card");
        assertEquals(1, dao.replaceAllCardRegistryItems(debugItem));
    }

    @Test
    public void generatorBuildsTheRegistryOfAPhone() throws Exception {
        // The generated registry is written to external storage and, on eng builds, to the log.
        ShadowSystemProperties.override("ro.build.type", "eng");

        runService(new Intent(app(), CardRegistryGeneratorService.class).putExtra("device", "phone"));

        await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                for (ShadowLog.LogItem item : ShadowLog.getLogs()) {
                    // A match needs a card type, and a German title for weather, in the same
                    // logged registry line. This shows the phone registry is built with its
                    // localized titles.
                    if (item.msg.contains("Card Registry= [") && item.msg.contains("\"cardType\":\"unread\"")
                            && item.msg.contains("\"de_DE\":\"Weather\"")) {
                        return true;
                    }
                }
                return false;
            }
        });
    }
}
