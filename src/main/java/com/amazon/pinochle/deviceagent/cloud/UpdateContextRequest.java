/*
 * Uploads a list of context wrappers to the update-context operation, together with whether
 * automatic time is enabled on the device, and reports success as a 200 status. getPostData turns
 * each wrapper's user context into a JSON object tagged with its type and collects these under
 * "contexts". The stored application context is used only to read the auto-time setting.
 */
package com.amazon.pinochle.deviceagent.cloud;

import android.content.Context;

import com.amazon.pinochle.deviceagent.PinochleDeviceAgentApplication;
import com.amazon.pinochle.deviceagent.context.ContextWrapper;
import com.amazon.pinochle.deviceagent.metrics.MetricsManager;
import com.amazon.pinochle.deviceagent.session.NetworkManager;
import com.amazon.pinochle.deviceagent.session.UserAccountManager;
import com.amazon.pinochle.deviceagent.utils.FormatUtils;
import com.amazon.pinochle.deviceagent.utils.LogUtils;
import com.amazon.pinochle.deviceagent.utils.ThreadPool;

import java.util.List;

import org.apache.http.HttpStatus;
import org.apache.http.StatusLine;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * This class to make update context request to pinochle server.
 */
public class UpdateContextRequest extends PostRequest<Boolean> {

    private static final String REMOTE_OPERATION_NAME = ".UpdateContext";

    private final Context mContext;
    private final List<ContextWrapper> mContextList;

    /**
     * Constructs new UpdateContextRequest object.
     *
     * @param applicationContext Context whose application context is used.
     * @param contextList        Context wrappers to be uploaded.
     */
    public UpdateContextRequest(final Context applicationContext, List<ContextWrapper> contextList) {
        // Keeps the application context derived from the caller's context instead of the caller's
        // context itself, because the request runs later on a pool thread.
        this(applicationContext.getApplicationContext(), UserAccountManager.getInstance(), ThreadPool.getInstance(),
                PinochleDeviceAgentApplication.getMetricsManager(), contextList, NetworkManager.getSingletonInstance());
    }

    /**
     * Constructs new UpdateContextRequest object.
     * <p/>
     * Use {@link #UpdateContextRequest(android.content.Context, java.util.List)} instead.
     */
    UpdateContextRequest(final Context context, final UserAccountManager userAccountManager, final ThreadPool threadPool,
            final MetricsManager metricsManager, List<ContextWrapper> contextList, final NetworkManager networkManager) {
        super(userAccountManager, threadPool, metricsManager, networkManager);
        mContext = context;
        mContextList = contextList;
    }

    @Override
    protected JSONObject getPostData() throws Exception {

        // mContextList must be non-null, since a null list throws NullPointerException in the loop
        // below; an empty list still sends an empty "contexts" array.
        JSONObject postData = new JSONObject();
        JSONArray contexts = new JSONArray();

        // Add user context to the jsonArray
        for (ContextWrapper context : mContextList) {
            // Skip null context wrappers.
            if (context == null) {
                LogUtils.warn(this, "Cannot upload null context wrapper. Skipping uploading.");
                continue;
            }

            // Each wrapper becomes one JSON object holding its user context plus a "__type" key
            // set to the wrapper's type. For example, two wrappers and one null entry give a
            // "contexts" array of length two.
            JSONObject contextJSON = new JSONObject(context.getUserContext());
            contextJSON.put("__type", context.getType());
            contexts.put(contextJSON);
        }

        postData.put("contexts", contexts);
        // Read from the stored application context each time the body is built.
        postData.put("autoTimeEnabled", FormatUtils.isAutoTimeEnabled(mContext));

        return postData;
    }

    @Override
    protected String getRemoteOperationName() {
        return REMOTE_OPERATION_NAME;
    }

    @Override
    protected Boolean parseResponse(String response, StatusLine statusLine) throws Exception {
        // Also reached for 4xx statuses, which therefore return false; a 5xx is thrown by the base
        // class before this method runs.
        LogUtils.debug(this, "Upload context response [" + statusLine.getStatusCode() + "] = " + response);
        // Return true only when response has OK status code.
        return statusLine.getStatusCode() == HttpStatus.SC_OK;
    }

}
