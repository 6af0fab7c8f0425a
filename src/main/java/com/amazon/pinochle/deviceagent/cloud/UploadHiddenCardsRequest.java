/*
 * Builds and sends a POST that uploads a list of hidden-card records and turns the reply into a
 * sequence number. The constructor stamps every record with the same GMT time and, when one can be
 * derived, a local time, then wraps the list in an UpdateHiddenCardListRequest. The overrides give
 * the base request its JSON payload, its operation name and a parser for the reply, with
 * REQUEST_FAILED standing for a rejected or empty reply.
 */
package com.amazon.pinochle.deviceagent.cloud;

import android.content.Context;

import com.amazon.ctxcardsdevice.UpdateHiddenCardListRequest;
import com.amazon.ctxcardsdevice.UpdateHiddenCardListResponse;
import com.amazon.device.context.ObjectMapperFactory;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.amazon.pinochle.deviceagent.PinochleDeviceAgentApplication;
import com.amazon.pinochle.deviceagent.metrics.MetricsManager;
import com.amazon.pinochle.deviceagent.session.NetworkManager;
import com.amazon.pinochle.deviceagent.session.TimeZoneManager;
import com.amazon.pinochle.deviceagent.session.UserAccountManager;
import com.amazon.pinochle.deviceagent.utils.FormatUtils;
import com.amazon.pinochle.deviceagent.utils.LogUtils;
import com.amazon.pinochle.deviceagent.utils.ThreadPool;
import com.amazon.pinochle.model.common.HiddenCardInfo;

import java.util.Date;
import java.util.List;

import org.apache.http.HttpStatus;
import org.apache.http.StatusLine;
import org.json.JSONObject;

public class UploadHiddenCardsRequest extends PostRequest<Long> {
    private static final String REMOTE_OPERATION_NAME = ".UpdateHiddenCardList";
    /**
     * Sentinel that parseResponse returns in place of a sequence number when the status is not 200
     * or the body parses to null, so callers must compare against it.
     */
    public static final long REQUEST_FAILED = -1;

    private final Context mContext;
    private final UpdateHiddenCardListRequest mRequest;
    private final ObjectMapper mObjectMapper;
    private final TimeZoneManager mTimeZoneManager;

    /**
     * Public entry point: each collaborator comes from its shared singleton or application-wide
     * accessor, and the application context is kept rather than the caller's context.
     */
    public UploadHiddenCardsRequest(final Context context, final List<HiddenCardInfo> hiddenCards) {
        this(context.getApplicationContext(),
             hiddenCards,
             ObjectMapperFactory.getObjectMapper(),
             UserAccountManager.getInstance(),
             ThreadPool.getInstance(),
             TimeZoneManager.getSingletonInstance(),
             PinochleDeviceAgentApplication.getMetricsManager(),
             NetworkManager.getSingletonInstance());
    }

    /* package */ UploadHiddenCardsRequest(final Context context, final List<HiddenCardInfo> hiddenCards, final ObjectMapper objectMapper,
                                           final UserAccountManager userAccountManager, final ThreadPool threadPool,
                                           final TimeZoneManager timeZoneManager, final MetricsManager metricsManager,
                                           final NetworkManager networkManager) {
        super(userAccountManager, threadPool, metricsManager, networkManager);
        mContext = context;
        // The clock is read once, so every card in one upload carries the identical GMT time.
        long gmtTime = System.currentTimeMillis();
        Date localTime = FormatUtils.getLocalTime(timeZoneManager, gmtTime);

        // The caller's HiddenCardInfo objects are changed in place, so the caller's list also sees
        // the new times.
        for(HiddenCardInfo hiddenCard : hiddenCards) {
            hiddenCard.setGmtTime(gmtTime);
            // When getLocalTime gives null, the card's local time is left as it was;
            // ContextFactory instead falls back to the GMT value in that case.
            if(localTime != null) {
                hiddenCard.setLocalTime(localTime.getTime());
            }
        }

        mRequest = new UpdateHiddenCardListRequest();
        mRequest.setHiddenCardList(hiddenCards);
        mObjectMapper = objectMapper;
        mTimeZoneManager = timeZoneManager;
    }

    @Override
    protected JSONObject getPostData() throws Exception {
        // The request is serialized with Jackson and parsed back into a JSONObject so that an
        // extra autoTimeEnabled flag from FormatUtils can be added beside the card list.
        JSONObject hiddenCardsData = new JSONObject(mObjectMapper.writeValueAsString(mRequest));
        hiddenCardsData.put("autoTimeEnabled", FormatUtils.isAutoTimeEnabled(mContext));
        return hiddenCardsData;
    }

    @Override
    protected String getRemoteOperationName() {
        return REMOTE_OPERATION_NAME;
    }

    @Override
    protected Long parseResponse(final String rawServiceResponse, final StatusLine statusLine) throws Exception {
        LogUtils.debug(this, "Upload hidden cards response [" + statusLine.getStatusCode() + "] = " + rawServiceResponse);

        Long sequenceNumber;

        // Any status other than 200, for example 500 or 204, yields REQUEST_FAILED without reading
        // the body; on 200, a body Jackson cannot parse throws out of this method rather than
        // returning the sentinel.
        if(statusLine.getStatusCode() != HttpStatus.SC_OK) {
            sequenceNumber = REQUEST_FAILED;
        } else {
            UpdateHiddenCardListResponse response = mObjectMapper.readValue(rawServiceResponse, UpdateHiddenCardListResponse.class);
            if(response == null) {
                LogUtils.warn(this, "Failed to parse raw service response. Response = '" + response + "'.");
                sequenceNumber = REQUEST_FAILED;
            } else {
                sequenceNumber = response.getSequenceNumber();
            }
        }

        return sequenceNumber;
    }
}
