package com.amazon.pinochle.deviceagent.adm;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.amazon.ctxcardsdevice.GetHiddenCardListResponse;
import com.amazon.pinochle.deviceagent.PinochleDeviceAgentApplication;
import com.amazon.pinochle.deviceagent.card.CardReconciler;
import com.amazon.pinochle.deviceagent.card.CardRetriever;
import com.amazon.pinochle.deviceagent.cloud.RetrieveHiddenCardsRequest;
import com.amazon.pinochle.deviceagent.metrics.MetricsManager;
import com.amazon.pinochle.deviceagent.settings.SequenceNumberManager;
import com.amazon.pinochle.deviceagent.utils.LogUtils;
import com.amazon.pinochle.model.common.HiddenCardInfo;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A class responsible for processing messages received from ADM messages.
 *
 * This class is responsible for:
 *   - Validating incoming ADM messages.
 *   - Determining if a device needs to take action in response to a message.
 *   - Taking the necessary actions required by the message.
 */
class ADMMessageProcessor {

    /* JSON object keys */
    static final String TYPE_JSON_OBJECT_KEY = "type";
    static final String SEQUENCE_NUMBER_JSON_OBJECT_KEY = "sequenceNumber";

    /* MessageTypes */
    static final String HIDDEN_UPDATE_TYPE = "hidden_card_update";

    /** The key for the {@link Bundle} extra intent messages store message data in. */
    static final String MESSAGE_EXTRA_KEY = "message";

    /** An object context. */
    private final Context mContext;

    /** A {@link MetricsManager} instance to track high level events. */
    private final MetricsManager mMetricsManager;

    /** A {@link SequenceNumberManager} instance for sequence number verification. */
    private final SequenceNumberManager mSequenceNumberManager;

    /** A {@link CardReconciler} instance for reconciling data returned to the session service. */
    private final CardReconciler mCardReconciler;

    /**
     * Uses the application context so the processor does not hold on to the calling component.
     */
    protected ADMMessageProcessor(Context context) {
        this(
                context.getApplicationContext(),
                PinochleDeviceAgentApplication.getMetricsManager(),
                PinochleDeviceAgentApplication.getSequenceNumberManager(context.getApplicationContext()),
                CardReconciler.getSingletonInstance(context.getApplicationContext()));
    }

    ADMMessageProcessor(
            Context context,
            MetricsManager metricsManager,
            SequenceNumberManager sequenceNumberManager,
            CardReconciler cardReconciler) {
        mContext = context;
        mMetricsManager = metricsManager;
        mSequenceNumberManager = sequenceNumberManager;
        mCardReconciler = cardReconciler;
    }

    /**
     * Takes the necessary action based on the ADM message intent.
     *
     * @param intent The intent passed to the ADM message receiver/handler.
     * @return True if the intent was processed, false if there is an error.
     */
    protected boolean processMessage(Intent intent) {
        boolean processedMessage = false;
        // Every check below returns false without throwing when its input is missing or malformed.
        if (intent == null) {
            LogUtils.warn(this, "Cannot process null intent. Taking no action.");
        } else {
            LogUtils.debug(this, "Received an ADM message intent.");
            // Counted before validation, so malformed and empty messages are included in the
            // receive count.
            mMetricsManager.incrementAndRecordCounter(ADMHandlerService.TAG, "AdmMessageReceiveCount", 1);

            Bundle extras = intent.getExtras();
            if (extras == null) {
                LogUtils.warn(this, "ADM intent does not contain any extras. " +
                        "Cannot process. Taking no action.");
            } else {
                String message = extras.getString(MESSAGE_EXTRA_KEY, null);
                if (message == null) {
                    LogUtils.warn(this, "ADM intent does not contain a message extra. " +
                            "Cannot process. Taking no action.");
                } else {
                    JSONObject messageObject;
                    try {
                        messageObject = new JSONObject(message);
                    } catch (JSONException e) {
                        LogUtils.error(this, "Failed to parse ADM message object [" +
                                message + "]. Cannot process. Taking no action.");
                        // processedMessage is still false at this point.
                        return processedMessage;
                    }
                    processedMessage = processMessageObject(messageObject);
                }
            }
        }
        return processedMessage;
    }

    /**
     * @return True if the {@link JSONObject} is successfully processed and acted upon, false if
     * error occurs. Returns true if no error occurred, but no action was necessary.
     */
    boolean processMessageObject(JSONObject messageObject) {
        boolean processedMessage = false;
        // A missing type yields null and no action.
        String type = messageObject.optString(TYPE_JSON_OBJECT_KEY, null);
        if (type == null) {
            LogUtils.warn(this, "Failed to retrieve type from ADM message JSON object [" +
                    messageObject + "]. Taking no action.");
        } else if (type.equals(HIDDEN_UPDATE_TYPE)) {
            // -1 doubles as the marker for a missing or unparsable value, so a sender sequence
            // number of -1 is treated as absent.
            long senderSequenceNumber = messageObject.optLong(SEQUENCE_NUMBER_JSON_OBJECT_KEY, -1);
            if (senderSequenceNumber == -1) {
                LogUtils.warn(this,
                        "Failed to retrieve valid sequence number from ADM message JSON object [" +
                                messageObject + "]. Taking no action.");
            } else {
                long localHiddenCardsSequenceNumber =
                        mSequenceNumberManager.getSequenceNumber(
                                SequenceNumberManager.SequenceNumberKey.HIDDEN_CARDS);
                // Fetches only when the sender is ahead. An equal or older number means a stale or
                // repeated message, which still counts as processed.
                if (localHiddenCardsSequenceNumber < senderSequenceNumber) {
                    makeRetrieveHiddenCardsRequest();
                }
                processedMessage = true;
            }
        } else {
            // Sync and show all cards in response to any other unhandled ADM message types.
            try {
                // The timer is stopped on success or cancelled on failure, so it never stays open.
                mMetricsManager.startTimer(ADMHandlerService.TAG, "SyncLatency");
                // Any type other than hidden_card_update, including unknown ones, triggers a full
                // sync.
                CardRetriever.getSingletonInstance(mContext).syncAllCards(
                        true /* sync all hidden cards */);
                mMetricsManager.stopTimer("SyncLatency");
                processedMessage = true;
            } catch (Exception e) {
                mMetricsManager.cancelTimer("SyncLatency");
                LogUtils.error(this, "Failed to sync all cards in response to ADM message.", e);
            }
        }
        return processedMessage;
    }

    /**
     * Retrieves the set of hidden cards and applies the update to the session service
     * using a default {@link RetrieveHiddenCardsRequest}.
     */
    protected void makeRetrieveHiddenCardsRequest() {
        makeRetrieveHiddenCardsRequest(new RetrieveHiddenCardsRequest());
    }

    /**
     * Retrieves the set of hidden cards and applies the update to the session service
     * using the supplied {@link RetrieveHiddenCardsRequest}.
     */
    void makeRetrieveHiddenCardsRequest(RetrieveHiddenCardsRequest request) {
        if (request == null) {
            LogUtils.warn(this, "Cannot make request with null request parameter.");
        } else {
            GetHiddenCardListResponse response;
            try {
                // Blocks until the request completes. Any failure, including a result of the wrong
                // type, is logged and ends the call.
                response = request.makeRequest().get();
            } catch (Exception e) {
                LogUtils.error(this, "Failed to make request to retrieve hidden cards.", e);
                return;
            }
            if (response == null) {
                LogUtils.warn(this, "Retrieved null response from retrieve hidden cards request.");
            } else {
                List<HiddenCardInfo> hiddenCards = response.getHiddenCardList();
                LogUtils.debug(this, "Setting the hidden cards list in response to a service " +
                        "request. hiddenCards=" + LogUtils.getLogForHiddenInfos(hiddenCards) + ".");
                // Replaces the hidden list with the server's; the list is passed through unchanged
                // even if null or empty.
                mCardReconciler.setHiddenCardsList(hiddenCards);
            }
        }
    }
}
