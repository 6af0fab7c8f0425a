/*
 * Builds and decodes the hidden-card-list service call. The inherited POST path asks this class
 * for a body, made by serializing a new GetHiddenCardListRequest with the shared Jackson mapper,
 * and for the operation suffix. The same mapper decodes a 200 response into
 * GetHiddenCardListResponse. Any other status gives null, so callers must handle a null result.
 */
package com.amazon.pinochle.deviceagent.cloud;

import com.amazon.ctxcardsdevice.GetHiddenCardListRequest;
import com.amazon.ctxcardsdevice.GetHiddenCardListResponse;
import com.amazon.device.context.ObjectMapperFactory;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.amazon.pinochle.deviceagent.PinochleDeviceAgentApplication;
import com.amazon.pinochle.deviceagent.metrics.MetricsManager;
import com.amazon.pinochle.deviceagent.session.NetworkManager;
import com.amazon.pinochle.deviceagent.session.UserAccountManager;
import com.amazon.pinochle.deviceagent.utils.LogUtils;
import com.amazon.pinochle.deviceagent.utils.ThreadPool;

import org.apache.http.HttpStatus;
import org.apache.http.StatusLine;
import org.json.JSONObject;

/**
 * Class responsible for retrieving hidden cards status from the service.
 */
public class RetrieveHiddenCardsRequest extends PostRequest<GetHiddenCardListResponse> {
    /**
     * PostRequest.getOperation appends this to the service name to form the X-Amz-Target header.
     */
    private static final String REMOTE_OPERATION_NAME = ".GetHiddenCardList";

    private final ObjectMapper mObjectMapper;
    
    /**
     * Create a {@link RetrieveHiddenCardsRequest} instance.
     */
    public RetrieveHiddenCardsRequest() {
       this(ObjectMapperFactory.getObjectMapper(),
               UserAccountManager.getInstance(), ThreadPool.getInstance(),
               PinochleDeviceAgentApplication.getMetricsManager(),
               NetworkManager.getSingletonInstance());
    }

    /**
     * Lets the mapper and collaborators be supplied directly; the public constructor passes the
     * singletons.
     */
    RetrieveHiddenCardsRequest(
            final ObjectMapper objectMapper,
            final UserAccountManager userAccountManager, final ThreadPool threadPool,
            final MetricsManager metricsManager, final NetworkManager networkManager) {
        super(userAccountManager, threadPool, metricsManager, networkManager);
        mObjectMapper = objectMapper;
    }

    @Override
    protected JSONObject getPostData() throws Exception {
        // Round-trips through a string because getPostData must return an org.json JSONObject,
        // while the request is a Jackson-mapped type.
        return new JSONObject(mObjectMapper.writeValueAsString(new GetHiddenCardListRequest()));
    }
    
    @Override
    protected String getRemoteOperationName() {
        return REMOTE_OPERATION_NAME;
    }

    @Override
    protected GetHiddenCardListResponse parseResponse(final String rawServiceResponse,
                                                        final StatusLine statusLine)
            throws Exception {
        GetHiddenCardListResponse serviceResponse;

        // A non-200 status returns null rather than throwing, and the body is not parsed.
        if ( statusLine.getStatusCode() != HttpStatus.SC_OK ) {
            LogUtils.warn(this, "Retrieved not OK response [" + statusLine.getStatusCode() +
                    "] in response to request.");
            serviceResponse = null;
        } else {
            // If the body does not match the response type, readValue throws and the exception
            // propagates out of parseResponse.
            serviceResponse = mObjectMapper.readValue(rawServiceResponse,
                    GetHiddenCardListResponse.class);
        }
        return serviceResponse;
    }
}
