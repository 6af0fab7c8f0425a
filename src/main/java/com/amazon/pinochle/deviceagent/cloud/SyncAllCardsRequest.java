/*
 * Sends the current user's directed identifier and the device serial to the sync operation and
 * turns the reply into an array of cards. The identifier is captured once at construction,
 * getPostData builds the body from it, and parseResponse marks the stored sync state clean on a
 * 200 before converting server JSON types to device form and extracting the cards.
 */
package com.amazon.pinochle.deviceagent.cloud;

import android.os.Build;
import android.text.TextUtils;

import com.amazon.device.context.card.Card;
import com.amazon.pinochle.deviceagent.PinochleDeviceAgentApplication;
import com.amazon.pinochle.deviceagent.card.CardParser;
import com.amazon.pinochle.deviceagent.metrics.MetricsManager;
import com.amazon.pinochle.deviceagent.session.NetworkManager;
import com.amazon.pinochle.deviceagent.session.SharedPreferenceManager;
import com.amazon.pinochle.deviceagent.session.UserAccountManager;
import com.amazon.pinochle.deviceagent.utils.ThreadPool;

import org.apache.http.HttpStatus;
import org.apache.http.StatusLine;
import org.json.JSONObject;

/**
 * Request to sync cloud card store with device agent.
 */
public class SyncAllCardsRequest extends PostRequest<Card[]> {

    private static final String REMOTE_OPERATION_NAME = ".SyncAllCards";
    private final SharedPreferenceManager mSharedPreferenceManager;
    private final String mDirectedId;

    public SyncAllCardsRequest() {
        this(UserAccountManager.getInstance(),
                ThreadPool.getInstance(),
                SharedPreferenceManager.getInstance(),
                PinochleDeviceAgentApplication.getMetricsManager(),
                NetworkManager.getSingletonInstance());
    }

    /**
     * Use {@link #SyncAllCardsRequest()} instead.
     */
    SyncAllCardsRequest(final UserAccountManager userAccountManager,
                        final ThreadPool threadPool,
                        final SharedPreferenceManager sharedPreferenceManager,
                        final MetricsManager metricsManager,
                        final NetworkManager networkManager) {
        super(userAccountManager, threadPool, metricsManager, networkManager);
        mSharedPreferenceManager = sharedPreferenceManager;
        // Requires a current user account at construction; if getCurrentUserAccount returns null,
        // this throws NullPointerException before the base class's own account check can run.
        mDirectedId = userAccountManager.getCurrentUserAccount().getIdentifier();
    }

    @Override
    protected JSONObject getPostData() throws Exception {
        JSONObject postData = new JSONObject();
        postData.put("customerID", mDirectedId);
        postData.put("deviceID", Build.SERIAL);
        return postData;
    }

    @Override
    protected String getRemoteOperationName() {
        return REMOTE_OPERATION_NAME;
    }

    @Override
    protected Card[] parseResponse(String response, StatusLine statusLine) throws Exception {

        // The clean mark is set on any 200 before parsing, so it stays set even if conversion or
        // extraction throws later. Other statuses that reach here leave it unchanged; 5xx never
        // arrives because the base class throws first.
        if (statusLine.getStatusCode() == HttpStatus.SC_OK) {
            mSharedPreferenceManager.markSyncCardsClean();
        }

        Card[] cards;
        // TextUtils.isEmpty treats null and "" alike, so both yield a null array rather than an
        // empty one, and callers must handle null.
        if (TextUtils.isEmpty(response)) {
            cards = null;
        } else {
            response = getJsonTypesConverter().convertServerToDevice(response);
            cards = CardParser.extractCards(response);
        }

        return cards;
    }
}
