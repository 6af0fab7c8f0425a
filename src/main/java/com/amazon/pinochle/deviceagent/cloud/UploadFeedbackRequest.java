package com.amazon.pinochle.deviceagent.cloud;

import android.content.Context;
import android.os.Build;

import com.amazon.device.context.ExtTypesHelper;
import com.amazon.device.context.ModelTypesHelper;
import com.amazon.device.context.ProcessingException;
import com.amazon.device.context.card.Card;
import com.amazon.pinochle.deviceagent.PinochleDeviceAgentApplication;
import com.amazon.pinochle.deviceagent.card.CardUtils;
import com.amazon.pinochle.deviceagent.metrics.MetricsManager;
import com.amazon.pinochle.deviceagent.session.NetworkManager;
import com.amazon.pinochle.deviceagent.session.TimeZoneManager;
import com.amazon.pinochle.deviceagent.session.UserAccountManager;
import com.amazon.pinochle.deviceagent.utils.FormatUtils;
import com.amazon.pinochle.deviceagent.utils.LogUtils;
import com.amazon.pinochle.deviceagent.utils.ThreadPool;
import com.amazon.pinochle.model.common.CardMetadataFeedback;
import com.amazon.pinochle.model.common.Feedback;

import java.util.Date;
import java.util.List;
import java.util.UUID;

import org.apache.http.HttpStatus;
import org.apache.http.StatusLine;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Makes feedback upload request to Pinochle server.
 */
public class UploadFeedbackRequest extends PostRequest<Boolean> {

    /**
     * Static, so one helper is shared by all instances and threads.
     */
    private static final ExtTypesHelper EXT_TYPES_HELPER = new ExtTypesHelper();

    private final Context mContext;
    private final TimeZoneManager mTimeZoneManager;
    // List of feedback objects to be uploaded.
    private final List<Feedback> mFeedbacks;
    private final CardUtils mCardUtils;
    private final ModelTypesHelper mModelTypesHelper;

    /**
     * Public constructor.
     *
     * @param applicationContext ApplicationContext
     * @param feedbacks          List of feedback objects to be uploaded.
     */
    public UploadFeedbackRequest(Context applicationContext, List<Feedback> feedbacks) {
        // The application context is stored in place of the caller's, since the request runs later
        // on the thread pool.
        this(applicationContext.getApplicationContext(), UserAccountManager.getInstance(), ThreadPool.getInstance(), TimeZoneManager
                .getSingletonInstance(), PinochleDeviceAgentApplication.getMetricsManager(), feedbacks, NetworkManager.getSingletonInstance(),
                new ModelTypesHelper());
    }

    /**
     * Use {@link #UploadFeedbackRequest(android.content.Context, java.util.List)} instead.
     */
    UploadFeedbackRequest(final Context applicationContext,
            final UserAccountManager userAccountManager,
            final ThreadPool threadPool,
            final TimeZoneManager timeZoneManager,
            final MetricsManager metricsManager,
            List<Feedback> feedbacks,
            final NetworkManager networkManager,
            final ModelTypesHelper modelTypesHelper) {
        super(userAccountManager, threadPool, metricsManager, networkManager);
        mContext = applicationContext;
        mTimeZoneManager = timeZoneManager;
        mFeedbacks = feedbacks;
        mCardUtils = new CardUtils();
        mModelTypesHelper = modelTypesHelper;
    }

    @Override
    protected JSONObject getPostData() throws Exception {
        JSONArray jsonFeedbacks = new JSONArray();

        // This loop changes the caller's Feedback objects in place. Each call gives every feedback
        // a new random id, so building the data twice sends different ids. The list and the
        // current account must be non-null.
        for (Feedback feedback : mFeedbacks) {
            // Generate a new GUID as the "id" for this feedback.
            feedback.setId(UUID.randomUUID().toString());

            // Set the deviceId as the device serial.
            feedback.setDeviceId(Build.SERIAL);

            // Set the customer id on the feedback.
            feedback.setCustomerId(mUserAccountManager.getCurrentUserAccount().getIdentifier());

            // Compute the local time based on the GMT time on the feedback.
            if (feedback.getGmtTime() != null) {
                Date localTime = FormatUtils.getLocalTime(mTimeZoneManager, feedback.getGmtTime());
                // When no local time can be computed, any local time already set on the feedback
                // is kept.
                if (localTime != null) {
                    feedback.setLocalTime(localTime.getTime());
                }
            }

            // If the feedback is CardMetadataFeedback, we need to process the card JSON string here.
            if (feedback instanceof CardMetadataFeedback) {
                CardMetadataFeedback cardMetadataFeedback = (CardMetadataFeedback) feedback;
                try {
                    // The card is parsed, stripped and re-serialized with server type names. On
                    // ProcessingException the original card string is kept and the feedback is
                    // still sent.
                    Card card = EXT_TYPES_HELPER.readCard(cardMetadataFeedback.getCard());
                    Card strippedCard = mCardUtils.getStrippedCard(card);
                    // The stripped card json string needs to be converted to server
                    String cardJSONString = EXT_TYPES_HELPER.writeCardAsString(strippedCard);
                    String cardJSONStringServer = getJsonTypesConverter().convertDeviceToServer(cardJSONString);
                    cardMetadataFeedback.setCard(cardJSONStringServer);
                } catch (ProcessingException e) {
                    LogUtils.error(this, "Failed to deserialize card JSON string into Card object.", e);
                }
            }

            // Serialize Feedback object into JSON object and send it to Pinochle server.
            JSONObject jsonFeedback = new JSONObject(mModelTypesHelper.writeFeedbackAsString(feedback));
            // Inject the local time to the feedback JSON object.
            jsonFeedback.put("createTime", feedback.getLocalTime());
            // createTime holds the local time, not the GMT time on the feedback.
            jsonFeedbacks.put(jsonFeedback);

        }

        JSONObject postData = new JSONObject();
        postData.put("feedbacks", jsonFeedbacks);
        return postData;
    }

    @Override
    protected String getRemoteOperationName() {
        return ".LogFeedback";
    }

    @Override
    protected Boolean parseResponse(String response, StatusLine statusLine) throws Exception {
        // A 200 returns true and any other status reaching here returns false; a null status line
        // makes this throw.
        LogUtils.debug(this, "Upload feedback response [" + statusLine.getStatusCode() + "] = " + response);
        // Return true only when response has OK status code.
        return statusLine.getStatusCode() == HttpStatus.SC_OK;
    }
}
