package com.amazon.pinochle.deviceagent.cloud;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;

import com.amazon.identity.auth.device.api.AuthenticatedHttpPost;
import com.amazon.identity.auth.device.api.AuthenticationMethod;
import com.amazon.identity.auth.device.api.DeviceDataStore;
import com.amazon.identity.auth.device.api.DeviceDataStoreException;
import com.amazon.pinochle.deviceagent.PinochleDeviceAgentApplication;
import com.amazon.pinochle.deviceagent.metrics.MetricsManager;
import com.amazon.pinochle.deviceagent.session.NetworkManager;
import com.amazon.pinochle.deviceagent.session.UserAccountManager;
import com.amazon.pinochle.deviceagent.utils.LogUtils;
import com.amazon.pinochle.deviceagent.utils.ThreadPool;

import java.net.URI;

import org.apache.http.client.methods.HttpRequestBase;
import org.apache.http.entity.StringEntity;
import org.apache.http.message.BasicHeader;
import org.json.JSONObject;

/**
 * Base class for making POST requests to the service.
 * @param <T> The type of object that will be returned by the request.
 */
public abstract class PostRequest<T> extends ServiceRequest<T> {

    /**
     * There are five '#'-separated fields: OS incremental build, build type, serial number, device
     * type and version code, for example "pda#100#user#S#T#42". A missing string field is printed
     * as "null".
     */
    private static final String PDA_USERAGENT_FORMAT = "pda#%s#%s#%s#%s#%d";

    /**
     * Constructor for class instances where no configuration needs to be performed.
     */
    PostRequest() {
        this(UserAccountManager.getInstance(), ThreadPool.getInstance(),
                PinochleDeviceAgentApplication.getMetricsManager(),
                NetworkManager.getSingletonInstance());
    }

    PostRequest(final UserAccountManager userAccountManager, final ThreadPool threadPool,
                final MetricsManager metricsManager, final NetworkManager networkManager) {
        super(userAccountManager, threadPool, metricsManager, networkManager);
    }

    /**
     * @return {@link HttpRequestBase} object representing the HTTP request.
     * @throws Exception when failure is encountered in preparing request
     */
    @Override
    protected HttpRequestBase getRequest(final URI uri, final AuthenticationMethod authMethod)
            throws Exception {
        // Any exception from the subclass's getPostData propagates, and no request is built.
        final StringEntity requestEntity = getPostParameters();
        requestEntity.setContentType("application/json;charset=UTF-8");
        requestEntity.setContentEncoding(new BasicHeader("Content-Type", "application/json;charset=UTF-8"));

        final AuthenticatedHttpPost httpPost = new AuthenticatedHttpPost(uri, authMethod);
        httpPost.setHeader("Accept", "application/json");
        httpPost.setHeader("Content-Type", "application/json; charset=UTF-8");
        httpPost.setHeader("Content-Encoding", "amz-1.0");
        // The target is the full service name plus the operation suffix, for example
        // "com.amazon.ctxcardsdevice.CtxCardsDeviceService.GetCards".
        httpPost.setHeader("X-Amz-Target", getOperation());
        // Each call to getUserAgent reads the device data store and package info again.
        LogUtils.debug(this, getUserAgent());
        httpPost.setHeader("User-Agent", getUserAgent());

        httpPost.setEntity(requestEntity);

        return httpPost;
    }

    /**
     * The format uses the default locale. The lint warning for that is suppressed.
     */
    @SuppressLint("DefaultLocale")
    private String getUserAgent() {
        final Context context = PinochleDeviceAgentApplication.getAppContext();
        // If identity or package info cannot be read, the user agent is still built, with "null"
        // for the missing strings and 0 for the version code.
        String deviceType = null;
        String deviceSerialNumber = null;
        int pdaVersionCode = 0;

        try {
            deviceType =
                    DeviceDataStore.getInstance(context).getValue("DeviceType");
            deviceSerialNumber =
                    DeviceDataStore.getInstance(context).getValue("Device Serial Number");
        } catch (final DeviceDataStoreException e) {
            LogUtils.error(this, "Error while fetching device Info from identity ", e);
        }

        try {
            pdaVersionCode = context.getPackageManager().getPackageInfo(
                    context.getPackageName(), 0).versionCode;
        } catch (final PackageManager.NameNotFoundException e) {
            LogUtils.error(this, "Unable to find package info for PDA ", e);
        }

        return String.format(PDA_USERAGENT_FORMAT,
                Build.VERSION.INCREMENTAL, // OS Version number
                Build.TYPE, // OS Build Type
                deviceSerialNumber, // Device serial number
                deviceType, // Device type
                pdaVersionCode); // PDA Version
    }

    /**
     * Get the parameters that need to be posted to the service.
     * @return Parameters that will be posted to service.
     * @throws Exception Thrown when parameters cannot be provided.
     */
    protected StringEntity getPostParameters() throws Exception {
        final JSONObject jsonObj = getPostData();
        return new StringEntity(jsonObj.toString(), "UTF-8");
    }

    @Override
    protected String getOperation() {
        // The suffix is concatenated directly, so subclass operation names must begin with ".".
        return "com.amazon.ctxcardsdevice.CtxCardsDeviceService" + getRemoteOperationName();
    }

    /**
     * Method to produce the JSON data that will be posted to the service.
     * @return JSON data to be posted.
     * @throws Exception Thrown when error is encountered in generating data.
     */
    protected abstract JSONObject getPostData() throws Exception;

    /**
     * Get the name of the remote operation to be invoked, such as ".GetHiddenCardList".
     * @return Remote operation code.
     */
    protected abstract String getRemoteOperationName();
}
