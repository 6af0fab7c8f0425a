/*
 * Tests the producers that turn unread messages into cards, for VIP email and for SMS. setUp backs
 * the email, sms, mms and mms-sms authorities with RowStoreProvider, so the rows from insert() are
 * what the producers read when a test sends ON_MORE_CARDS through moreCards(). Results show up in
 * the deck, or, when the email producer gives no card, in the status lines it logs.
 */
package com.amazon.pinochle.deviceagent.producers;

import static com.amazon.pinochle.deviceagent.AgentTestSupport.allCards;
import static com.amazon.pinochle.deviceagent.AgentTestSupport.app;
import static com.amazon.pinochle.deviceagent.AgentTestSupport.clientEvent;
import static com.amazon.pinochle.deviceagent.AgentTestSupport.await;
import static com.amazon.pinochle.deviceagent.AgentTestSupport.awaitRegistry;
import static com.amazon.pinochle.deviceagent.AgentTestSupport.deckHas;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.ContentValues;
import android.net.Uri;

import com.amazon.device.context.ContextCardPrivateConstants;
import com.amazon.pinochle.deviceagent.AgentTestRunner;
import com.amazon.policy.AmazonPolicyManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowLog;

import java.util.concurrent.Callable;

import standin.RowStoreProvider;

@RunWith(AgentTestRunner.class)
public class MessageCardsTest {

    @Before
    public void setUp() throws Exception {
        // All four authorities are registered before any test inserts rows or asks for cards.
        for (String authority : new String[] {"com.android.email.provider", "sms", "mms", "mms-sms"}) {
            Robolectric.setupContentProvider(RowStoreProvider.class, authority);
        }
        awaitRegistry();
    }

    /**
     * Takes alternating column names and values and stores each value as its String.valueOf text:
     * insert(uri, "read", 0, "thread_id", 4) puts read="0" and thread_id="4". An odd number of
     * arguments throws ArrayIndexOutOfBoundsException at the last name, and a column name that is
     * not a String throws ClassCastException.
     */
    private static void insert(String uri, Object... columnsAndValues) {
        ContentValues values = new ContentValues();
        for (int i = 0; i < columnsAndValues.length; i += 2) {
            values.put((String) columnsAndValues[i], String.valueOf(columnsAndValues[i + 1]));
        }
        app().getContentResolver().insert(Uri.parse(uri), values);
    }

    /**
     * Inserts one unread VIP conversation with the current sync time, subject "Quarterly plan" and
     * count 2. The email tests look for that subject and the sender's display name in the deck.
     */
    private static void insertVipMail() {
        insert("content://com.android.email.provider/conversation/vip_view", "flagRead", 0, "syncServerTimeStamp",
                System.currentTimeMillis(), "subject", "Quarterly plan", "displayName", "Ada Boss",
                "senderEmail", "ada@example.com", "count", 2);
    }

    private static void moreCards() {
        clientEvent(ContextCardPrivateConstants.Event.ON_MORE_CARDS);
    }

    @Test
    public void unreadVipMailGivesAnEmailCard() throws Exception {
        // This inbox row gives the email producer an account. noEmailAccountGivesNoEmailCard
        // leaves it out.
        insert("content://com.android.email.provider/widget/inbox_list", "account_email_address", "me@example.com");
        insertVipMail();
        moreCards();

        await(deckHas("Quarterly plan", true));
        assertTrue(allCards().toString().contains("Ada Boss"));
    }

    @Test
    public void noEmailAccountGivesNoEmailCard() throws Exception {
        insertVipMail();
        moreCards();

        // Waits until the deck lacks that string, then sleeps, so a card produced late would still
        // be caught by the final check.
        await(deckHas("com.amazon.scrod", false));
        Thread.sleep(500);
        assertFalse(allCards().toString().contains("Quarterly plan"));
    }

    @Test
    public void unreadSmsGivesAnSmsCard() throws Exception {
        insert("content://sms", "read", 0, "date", System.currentTimeMillis(), "body", "Running late",
                "address", "+15551234567", "thread_id", 4);
        // Same sender and thread as the first SMS but already read, so only the unread message may
        // become a card.
        insert("content://sms", "read", 1, "date", System.currentTimeMillis(), "body", "Old news",
                "address", "+15551234567", "thread_id", 4);
        moreCards();

        await(deckHas("Running late", true));
        assertFalse(allCards().toString().contains("Old news"));
    }

    @Test
    public void smsFromASenderThatIsNoPhoneNumberShowsTheSender() throws Exception {
        insert("content://sms", "read", 0, "date", System.currentTimeMillis(), "body", "Your code is 1234",
                "address", "AMAZON", "thread_id", 5);
        moreCards();

        await(deckHas("Your code is 1234", true));
        // The address is not a phone number and must appear unchanged as the card's primaryText.
        assertTrue(allCards().toString().contains("\"primaryText\":\"AMAZON\""));
    }

    /**
     * True once any captured log line reports the given email status. Older log lines count too,
     * so a status logged before the condition was built also matches.
     */
    private static Callable<Boolean> emailStatus(final String status) {
        return new Callable<Boolean>() {
            @Override
            public Boolean call() {
                for (ShadowLog.LogItem item : ShadowLog.getLogs()) {
                    if (item.msg.contains("Setting new status [com.android.email]: " + status)) {
                        return true;
                    }
                }
                return false;
            }
        };
    }

    @Test
    public void noVipAndParentalBlockGiveNoEmailCard() throws Exception {
        insert("content://com.android.email.provider/widget/inbox_list", "account_email_address", "me@example.com");
        moreCards();
        // With an account but no VIP mail, the producer reports NO_VIP.
        await(emailStatus("NO_VIP"));

        insertVipMail();
        // The email package is listed as disabled by policy, so even with VIP mail present the
        // producer must report PARENTAL_CONTROLS_BLOCKED and add no card.
        System.setProperty(AmazonPolicyManager.DISABLED_APPS_PROPERTY, "com.android.email");
        try {
            moreCards();
            await(emailStatus("PARENTAL_CONTROLS_BLOCKED"));
            assertFalse(allCards().toString().contains("Quarterly plan"));
        } finally {
            // Cleared in finally, so the disabled-app policy never outlives this test, even when
            // it fails.
            System.clearProperty(AmazonPolicyManager.DISABLED_APPS_PROPERTY);
        }
    }
}
