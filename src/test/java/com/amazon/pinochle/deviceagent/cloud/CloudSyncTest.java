/*
 * Checks the agent's exchange with the cloud card service held in mCloud: syncing cards at boot
 * and on pushed messages, registering the push key, uploading hidden card types, feedback and
 * device contexts, and dropping an account's cards on sign-out. setUp starts a new service, sets
 * the device serial and signs in ACCOUNT before awaiting the registry. tearDown stops the service
 * and signs out. Tests seed the service with cloudCard JSON, trigger the agent with system
 * broadcasts or service intents, and then wait on the deck or on what the service recorded.
 */
package com.amazon.pinochle.deviceagent.cloud;

import static com.amazon.pinochle.deviceagent.AgentTestSupport.allCards;
import static com.amazon.pinochle.deviceagent.AgentTestSupport.app;
import static com.amazon.pinochle.deviceagent.AgentTestSupport.locationFix;
import static com.amazon.pinochle.deviceagent.AgentTestSupport.await;
import static com.amazon.pinochle.deviceagent.AgentTestSupport.awaitRegistry;
import static com.amazon.pinochle.deviceagent.AgentTestSupport.deckHas;
import static com.amazon.pinochle.deviceagent.AgentTestSupport.runService;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;
import static com.amazon.pinochle.deviceagent.AgentTestSupport.signIn;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.provider.Settings;

import com.amazon.device.context.FeedbackWrapper;
import com.amazon.device.context.card.Card;
import com.amazon.pinochle.deviceagent.card.CardsDAO;
import com.amazon.pinochle.deviceagent.feedback.FeedbackService;
import com.amazon.pinochle.deviceagent.service.LocalProviderService;
import com.amazon.device.context.ContextCardPrivateConstants;
import com.amazon.pinochle.deviceagent.settings.HideCardService;
import com.amazon.pinochle.model.common.DismissalFeedback;
import com.fasterxml.jackson.databind.JsonNode;
import org.robolectric.shadows.ShadowNetworkInfo;

import com.amazon.pinochle.deviceagent.AgentTestRunner;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;

import java.util.Arrays;
import java.util.concurrent.Callable;

import standin.CloudCardServiceStandIn;

@RunWith(AgentTestRunner.class)
public class CloudSyncTest {

    private static final String ACCOUNT = "amzn1.account.cloud";
    private static final String SERIAL = "SERIAL-1";

    private CloudCardServiceStandIn mCloud;

    static String cloudCard(String producer, String type, String cardId) {
        long now = System.currentTimeMillis();
        return "{\"@class\":\"com.amazon.ctxcards.card.Card\",\"producer\":\"" + producer + "\",\"type\":\"" + type
                + "\",\"cardId\":\"" + cardId + "\",\"requestId\":\"request-" + cardId + "\",\"instanceId\":\"1\","
                + "\"customerId\":\"" + ACCOUNT + "\",\"createTime\":" + now + ",\"expiry\":" + (now + 86400000L)
                + ",\"data\":{\"locale\":\"en_US\",\"templates\":[{\"@class\":\"com.amazon.ctxcards.card.ui.Template7\","
                + "\"text\":\"" + cardId + "\"}]}}";
    }

    @Before
    public void setUp() throws Exception {
        mCloud = new CloudCardServiceStandIn();
        mCloud.start();
        // Read as the device serial. The registration test looks up the push key under this same
        // SERIAL.
        System.setProperty("DeviceDataStore.Device Serial Number", SERIAL);
        signIn(ACCOUNT);
        awaitRegistry();
    }

    @After
    public void tearDown() throws Exception {
        mCloud.stop();
        // Signing out here keeps ACCOUNT from carrying over into the next test.
        signIn(null);
        System.clearProperty("pinochleServerEndPoint");
    }

    private static void awaitTrue(Callable<Boolean> condition) throws Exception {
        await(condition);
    }

    /**
     * Seeds one card under ACCOUNT, announces boot, and returns only once that card is in the
     * deck, so later steps start from a completed sync.
     */
    private void boot(String cardId) throws Exception {
        mCloud.putCards(ACCOUNT, cloudCard("AmazonMobileShopping", "ShipmentTracking", cardId));
        app().sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        await(deckHas(cardId, true));
    }

    /**
     * Sends the push payload in the message extra. The broadcast is limited to this app's package
     * and carries the package name as its category.
     */
    private static void pushMessage(String message) {
        app().sendBroadcast(new Intent("com.amazon.device.messaging.intent.RECEIVE").setPackage(app().getPackageName())
                .addCategory(app().getPackageName()).putExtra("message", message));
    }

    /**
     * Sets the connectivity the agent sees: a connected Wi-Fi network when online, no active
     * network when offline. The CONNECTIVITY_ACTION broadcast that follows lets listeners react to
     * the change at once.
     */
    private static void setOnline(boolean online) {
        ConnectivityManager connectivity = (ConnectivityManager) app().getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(connectivity).setActiveNetworkInfo(online ? ShadowNetworkInfo.newInstance(
                NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED)
                : null);
        app().sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
    }

    private Callable<Boolean> feedbackUploaded(final String requestId) {
        return new Callable<Boolean>() {
            @Override
            public Boolean call() {
                for (JsonNode feedback : mCloud.getFeedback()) {
                    if (requestId.equals(feedback.path("requestId").asText())
                            && feedback.path("@class").asText().endsWith("DismissalFeedback")) {
                        return true;
                    }
                }
                return false;
            }
        };
    }

    /**
     * Hands a DismissalFeedback to FeedbackService in a FeedbackWrapper with a null card, so only
     * the dismissal itself is sent.
     */
    private static void dismissalFeedback(String requestId) throws Exception {
        DismissalFeedback dismissal = new DismissalFeedback();
        dismissal.setRequestId(requestId);
        dismissal.setSessionId("session-1");
        dismissal.setGmtTime(System.currentTimeMillis());
        runService(new Intent(app(), FeedbackService.class).putExtra("feedbacks_v2",
                new FeedbackWrapper[] {new FeedbackWrapper(dismissal, (Card) null)}));
    }

    @Test
    public void bootRegistersThePushKeyAndSyncsTheCloudCards() throws Exception {
        mCloud.putCards(ACCOUNT, cloudCard("AmazonMobileShopping", "ShipmentTracking", "cloud-1"));

        app().sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));

        await(deckHas("cloud-1", true));
        await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return mCloud.getRegistrationKey(SERIAL) != null;
            }
        });
    }

    @Test
    public void pushedHiddenListHidesThoseCardsAndOtherMessagesResync() throws Exception {
        boot("cloud-2");
        // hideCard returns a sequence number. The push below announces that number plus 10 (for
        // example 3 becomes 13), a value above the one the service returned.
        long sequenceNumber = mCloud.hideCard(ACCOUNT, "AmazonMobileShopping", "ShipmentTracking");

        pushMessage("{\"type\":\"hidden_card_update\",\"sequenceNumber\":" + (sequenceNumber + 10) + "}");
        // The hidden producer and type match cloud-2, so it must leave the deck.
        await(deckHas("cloud-2", false));

        mCloud.putCards(ACCOUNT, cloudCard("com.amazon.pim.card", "pimcard", "cloud-3"));
        // A push of any other type is expected to trigger a resync, which brings in the newly
        // seeded cloud-3.
        pushMessage("{\"type\":\"cards_changed\"}");
        await(deckHas("cloud-3", true));
    }

    @Test
    public void hidingACardTypeUploadsTheHiddenList() throws Exception {
        // Hides one producer and type pair locally through HideCardService. The service is then
        // checked under the key producer + "/" + type.
        runService(new Intent(app(), HideCardService.class).putExtra("card_producer", "com.amazon.pim.card")
                .putExtra("card_type", "pimcard"));

        awaitTrue(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                JsonNode hidden = mCloud.getHiddenCards(ACCOUNT).get("com.amazon.pim.card/pimcard");
                // The entry must exist and carry hiddenStatus HIDDEN; a missing entry or any other
                // status keeps the wait going.
                return hidden != null && "HIDDEN".equals(hidden.path("hiddenStatus").asText());
            }
        });
    }

    @Test
    public void dismissalFeedbackIsUploaded() throws Exception {
        dismissalFeedback("request-d1");

        awaitTrue(feedbackUploaded("request-d1"));
    }

    @Test
    public void failedUploadIsKeptAndSentWhenTheNetworkComesBack() throws Exception {
        // Going offline before the feedback is sent means the first upload attempt cannot reach
        // the service.
        setOnline(false);
        dismissalFeedback("request-d2");
        // The pause gives the agent time to try the upload. The direct call() then checks once,
        // without waiting, that nothing arrived.
        Thread.sleep(1000);
        assertFalse(feedbackUploaded("request-d2").call());

        setOnline(true);
        // Only connectivity changes between the two checks, so the upload that follows shows the
        // failed feedback was kept.
        awaitTrue(feedbackUploaded("request-d2"));
    }

    @Test
    public void localeTimeZoneAndLocationContextsAreUploaded() throws Exception {
        // Location reporting is turned on before the fix, so the location context can be produced
        // along with the other two.
        Settings.System.putInt(app().getContentResolver(), "location_reporting_enabled", 1);
        locationFix(47.6, -122.3);
        // The time zone and locale change broadcasts prompt those two contexts to be sent.
        app().sendBroadcast(new Intent(Intent.ACTION_TIMEZONE_CHANGED));
        app().sendBroadcast(new Intent(Intent.ACTION_LOCALE_CHANGED));

        awaitTrue(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                JsonNode locale = mCloud.getContext(ACCOUNT, "com.amazon.pinochle.model.common#DeviceLocaleContext");
                JsonNode timezone = mCloud.getContext(ACCOUNT, "com.amazon.pinochle.model.common#DeviceTimezoneContext");
                JsonNode location = mCloud.getContext(ACCOUNT, "com.amazon.pinochle.model.common#LocationContext");
                // All three contexts must be present: locale en_US, a non-empty timezone, and a
                // latitude equal to the 47.6 given in the fix.
                return locale != null && "en_US".equals(locale.path("locale").asText()) && timezone != null
                        && !timezone.path("timezone").asText().isEmpty() && location != null
                        && location.path("latitude").asDouble() == 47.6;
            }
        });
    }

    @Test
    public void accountChangeResyncsAndSigningOutRemovesTheAccountsCards() throws Exception {
        mCloud.putCards(ACCOUNT, cloudCard("AmazonMobileShopping", "ShipmentTracking", "cloud-4"));
        // The account-added broadcast alone, with no boot, must bring in cloud-4 for the signed-in
        // ACCOUNT.
        app().sendBroadcast(new Intent("com.amazon.dcp.sso.action.account.added"));
        await(deckHas("cloud-4", true));

        // The account is cleared before the removal broadcast, so the agent finds no signed-in
        // account when it handles that broadcast.
        signIn(null);
        app().sendBroadcast(new Intent("com.amazon.dcp.sso.action.account.removed"));
        awaitTrue(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // Reads the stored cards from CardsDAO directly, so the check covers what is
                // persisted and not only what the deck shows.
                return !Arrays.toString(CardsDAO.getSingletonInstance(app()).readCards()).contains("cloud-4");
            }
        });
    }

    @Test
    public void dismissedCloudCardDoesNotComeBackAtTheNextSync() throws Exception {
        boot("cloud-5");
        // Rewrites both @class prefixes, the card's and its template's, from the cloud card
        // package to the device one. This makes the dismiss intent carry the same classes a client
        // sends.
        String card = cloudCard("AmazonMobileShopping", "ShipmentTracking", "cloud-5")
                .replace("com.amazon.ctxcards.card", "com.amazon.device.context.card");
        runService(new Intent(ContextCardPrivateConstants.Action.DISMISS_CARDS).setClass(app(), LocalProviderService.class)
                .putExtra("source_id", "AmazonMobileShopping").putExtra("cards", "{\"cards\":[" + card + "]}"));
        await(deckHas("cloud-5", false));

        // The dismissed card is offered again next to a new one. Waiting for cloud-6 proves the
        // sync ran, so cloud-5's absence afterwards means something.
        mCloud.putCards(ACCOUNT, cloudCard("AmazonMobileShopping", "ShipmentTracking", "cloud-5"),
                cloudCard("com.amazon.pim.card", "pimcard", "cloud-6"));
        pushMessage("{\"type\":\"cards_changed\"}");
        await(deckHas("cloud-6", true));
        assertFalse(allCards().toString().contains("cloud-5"));
    }
}
