/*
 * Checks that FeedbackService, given a dismissal wrapped together with its card, stores both the
 * dismissal and a CardMetadataFeedback for the same request in CloudRequestDataDAO. The test signs
 * in and goes offline first, so the records stay in the store where readFeedbacks can see them.
 */
package com.amazon.pinochle.deviceagent.feedback;

import static com.amazon.pinochle.deviceagent.AgentTestSupport.app;
import static com.amazon.pinochle.deviceagent.AgentTestSupport.await;
import static com.amazon.pinochle.deviceagent.AgentTestSupport.card;
import static com.amazon.pinochle.deviceagent.AgentTestSupport.runService;
import static com.amazon.pinochle.deviceagent.AgentTestSupport.signIn;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;

import com.amazon.device.context.FeedbackWrapper;
import com.amazon.identity.auth.device.api.MAPAccountManager;
import com.amazon.pinochle.deviceagent.AgentTestRunner;
import com.amazon.pinochle.model.common.CardMetadataFeedback;
import com.amazon.pinochle.model.common.DismissalFeedback;
import com.amazon.pinochle.model.common.Feedback;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;

import java.util.concurrent.Callable;

@RunWith(AgentTestRunner.class)
public class FeedbackServiceTest {

    @After
    public void signOut() {
        // Runs after every test, even a failing one, so no account stays set for the next test.
        System.clearProperty(MAPAccountManager.ACCOUNT_PROPERTY);
    }

    @Test
    public void feedbackIsStoredWithItsCardMetadata() throws Exception {
        signIn("amzn1.account.test");
        // Offline, so the stored feedback stays queued for upload.
        shadowOf((ConnectivityManager) app().getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        DismissalFeedback dismissal = new DismissalFeedback();
        dismissal.setRequestId("request-7");
        dismissal.setSessionId("session-1");
        dismissal.setGmtTime(System.currentTimeMillis());

        // The wrapper pairs the dismissal with a card, and that card is what the metadata record
        // is expected to come from.
        runService(new Intent(app(), FeedbackService.class).putExtra("feedbacks_v2",
                new FeedbackWrapper[] {new FeedbackWrapper(dismissal, card("com.amazon.pim.card", "pimcard", "c1"))}));

        await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // Both flags use |=, so the records may come in any order and extra records do not
                // matter. The condition holds only when both kinds carry request-7.
                boolean dismissalStored = false;
                boolean metadataStored = false;
                for (Feedback feedback : CloudRequestDataDAO.getSingletonInstance(app()).readFeedbacks()) {
                    dismissalStored |= feedback instanceof DismissalFeedback && "request-7".equals(feedback.getRequestId());
                    metadataStored |= feedback instanceof CardMetadataFeedback && "request-7".equals(feedback.getRequestId());
                }
                return dismissalStored && metadataStored;
            }
        });
    }
}
