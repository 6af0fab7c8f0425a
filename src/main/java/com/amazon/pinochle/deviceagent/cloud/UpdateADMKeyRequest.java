/*
 * Sends the given ADM key to the register operation as a JSON body with a single "ADMKey" field
 * and reports whether the server answered with status 200.
 */
package com.amazon.pinochle.deviceagent.cloud;

import com.amazon.pinochle.deviceagent.PinochleDeviceAgentApplication;
import com.amazon.pinochle.deviceagent.metrics.MetricsManager;
import com.amazon.pinochle.deviceagent.session.NetworkManager;
import com.amazon.pinochle.deviceagent.session.UserAccountManager;
import com.amazon.pinochle.deviceagent.utils.LogUtils;
import com.amazon.pinochle.deviceagent.utils.ThreadPool;

import org.apache.http.HttpStatus;
import org.apache.http.StatusLine;
import org.json.JSONObject;

public class UpdateADMKeyRequest extends PostRequest<Boolean> {

    private static final String REMOTE_OPERATION_NAME = ".Register";
    private final String mADMKey;

    public UpdateADMKeyRequest(String admKey) {
        this(UserAccountManager.getInstance(),
                ThreadPool.getInstance(),
                admKey,
                PinochleDeviceAgentApplication.getMetricsManager(),
                NetworkManager.getSingletonInstance());
    }

    UpdateADMKeyRequest(UserAccountManager userAccountManager,
                        ThreadPool threadPool,
                        String admKey,
                        MetricsManager metricsManager,
                        NetworkManager networkManager) {
        super(userAccountManager, threadPool, metricsManager, networkManager);
        mADMKey = admKey;
    }

    @Override
    protected JSONObject getPostData() throws Exception {
        JSONObject postData = new JSONObject();
        postData.put("ADMKey", mADMKey);
        return postData;
    }

    @Override
    protected String getRemoteOperationName() {
        return REMOTE_OPERATION_NAME;
    }

    @Override
    protected Boolean parseResponse(String response, StatusLine statusLine) throws Exception {
        LogUtils.debug(this, "Response: " + response);
        // Any non-200 status that reaches here, such as 400, yields false. A 5xx never reaches
        // this method because the base class throws ServiceFailureException and retries first.
        return statusLine.getStatusCode() == HttpStatus.SC_OK;
    }
}
