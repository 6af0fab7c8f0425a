/*
 * Sends one authenticated HTTP call to the server endpoint on a pool thread, retrying transient
 * failures with exponential backoff and recording counters and a latency timer for every attempt.
 * makeRequest wraps makeRequestToServer in a RetryingCallable built from getRetryPolicy and
 * submits it to the ThreadPool, returning the Future. Each attempt checks network, account and
 * authentication method, asks the subclass for the request through getRequest, executes it,
 * classifies the status in logServiceMetrics and hands the body to the subclass's parseResponse.
 * The counter mServiceHitCount is shared by all attempts of one instance and drives the
 * unique-request, retry-trigger, success-at-attempt and permanent-failure metrics.
 */
package com.amazon.pinochle.deviceagent.cloud;

import com.amazon.client.metrics.MetricEvent;
import com.amazon.identity.auth.device.api.AuthenticationAwareHttpClient;
import com.amazon.identity.auth.device.api.AuthenticationMethod;
import com.amazon.pinochle.deviceagent.PinochleDeviceAgentApplication;
import com.amazon.pinochle.deviceagent.metrics.MetricsManager;
import com.amazon.pinochle.deviceagent.session.NetworkManager;
import com.amazon.pinochle.deviceagent.session.RemoteSettingsManager;
import com.amazon.pinochle.deviceagent.session.UserAccountManager;
import com.amazon.pinochle.deviceagent.utils.LogUtils;
import com.amazon.pinochle.deviceagent.utils.ThreadPool;
import com.amazon.retry.RetryPolicy;
import com.amazon.retry.RetryingCallable;
import com.amazon.retry.policies.ExponentialBackoffRetryPolicy;

import java.io.IOException;
import java.net.ConnectException;
import java.net.SocketTimeoutException;
import java.net.URI;
import java.net.UnknownHostException;
import java.util.concurrent.Callable;
import java.util.concurrent.Future;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.StatusLine;
import org.apache.http.client.methods.HttpRequestBase;
import org.apache.http.conn.ConnectTimeoutException;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.util.EntityUtils;

/**
 * Base class for all requests made to pinochle server. It has the following responsibilities - 1. Get the authentication information
 * for the user, fail if not found. 2. Create an authentication aware http client and set the appropriate timeouts on the same.
 * 3. Retry on transient failures and add metrics for each try (both success and failures). 4. Finally, parse
 * response from the service and give the response back to the caller. T is the return type for the service call
 */
public abstract class ServiceRequest<T> {

    /**
     * Also the source name passed to getMetricEvent and to every counter call, so all metrics here
     * are recorded under it.
     */
    private static final String TAG = ServiceRequest.class.getSimpleName();
    /**
     * Used as both the connect timeout and the socket read timeout, so one attempt can wait up to
     * 30 s to connect and then up to 30 s between reads.
     */
    private static final int DEFAULT_REQUEST_TIMEOUT_IN_MILLISECONDS = 30000;
    /**
     * Read only when makeRequest builds the retry policy, so setMultiplierInMillis must be called
     * before makeRequest to have any effect.
     */
    private int mMultiplierInMillis = 15000;
    /**
     * Serves both as the policy's maximum attempts and as the hit count at which
     * logServicePermanentFailureMetricIfRetryCompleted fires; the two stay in step because they
     * read this one field.
     */
    private int mNumAttempts = 4;
    private int mBackOffCoefficient = 2;
    /**
     * Incremented once per attempt in makeRequestToServer and never reset here, so
     * attempt-numbered metrics count from construction or from the last setServiceHitCount.
     */
    private int mServiceHitCount = 0;
    private JsonTypesConverter mJsonTypesConverter = null;
    // Manager for user account info
    protected final UserAccountManager mUserAccountManager;

    private final ThreadPool mThreadPool;
    private final MetricsManager mMetricsManager;
    private final MetricEvent mMetricEvent;
    private final NetworkManager mNetworkManager;

    /**
     * The public constructor supplies the singletons; this one takes them directly. The metric
     * event is fetched once and reused for the latency timer of every attempt.
     */
    ServiceRequest(final UserAccountManager userAccountManager,
            final ThreadPool threadPool,
            final MetricsManager metricsManager,
            final NetworkManager networkManager) {

        mUserAccountManager = userAccountManager;
        mThreadPool = threadPool;
        mMetricsManager = metricsManager;
        mMetricEvent = mMetricsManager.getMetricEvent(TAG);
        mNetworkManager = networkManager;
    }

    public ServiceRequest() {
        this(UserAccountManager.getInstance(),
                ThreadPool.getInstance(),
                PinochleDeviceAgentApplication.getMetricsManager(),
                NetworkManager.getSingletonInstance());
    }

    /*
     * Sets the retry backoff multiplier in milliseconds.
     */
    void setMultiplierInMillis(final int multiplierInMillis) {
        mMultiplierInMillis = multiplierInMillis;
    }

    /*
     * Sets the number of service hits made so far.
     */
    void setServiceHitCount(final int serviceHitCount) {
        mServiceHitCount = serviceHitCount;
    }

    int getNumAttempts() {
        return mNumAttempts;
    }

    /**
     * Gets the operation name. This will be used for metrics.
     * 
     * @return operation name
     */
    protected abstract String getOperation();

    /**
     * Gets the request to be sent to the service Note: The request should also include headers.
     * 
     * @param service Endpoint of this request.
     * @param authenticationMethod Authentication method to authenticate this request.
     * @return the request
     * @throws Exception if there is an error in getting the request
     */
    protected abstract HttpRequestBase getRequest(final URI service,
            final AuthenticationMethod authenticationMethod) throws Exception;

    /**
     * Parses the response from the server to give back the data to the caller.
     * 
     * @param response response string from the server
     * @return data that has been parsed from the response
     * @throws Exception if there is an error in parsing the response
     */
    protected abstract T parseResponse(String response, StatusLine statusLine) throws Exception;

    /**
     * Asynchronously make request to service. There is also an option to retry the same request for a configured number of times.
     * 
     * @return Response from the service.
     */
    public Future<T> makeRequest() throws Exception {

        // Each retry calls makeRequestToServer afresh, so every attempt rechecks network and
        // account and rebuilds the request.
        Callable<T> callable = new Callable<T>() {

            @Override
            public T call() throws Exception {
                return makeRequestToServer();
            }
        };

        // The policy is built from the field values at this moment; the task then runs on a
        // ThreadPool thread and the Future yields parseResponse's result.
        final RetryingCallable<T> retryingCallable = new RetryingCallable<T>(callable, getRetryPolicy());
        return mThreadPool.submitTask(retryingCallable);
    }

    private RetryPolicy getRetryPolicy() {

        // Only these types are recoverable; the IllegalStateException thrown by
        // makeRequestToServer's checks is not among them. ServiceFailureException is what
        // logServiceMetrics throws for 5xx, which makes server errors retryable while 4xx
        // responses return normally.
        return new ExponentialBackoffRetryPolicy.Builder()
                .withBackoffCoefficient(mBackOffCoefficient)
                .withMaxAttempts(mNumAttempts)
                .withMultiplierMillis(mMultiplierInMillis)
                .withRecoverableThrowables(
                        UnknownHostException.class,
                        SocketTimeoutException.class,
                        ConnectTimeoutException.class,
                        ConnectException.class,
                        ServiceFailureException.class,
                        IOException.class)
                .build();
    }

    /**
     * Performs exactly one attempt; its checks, counters and timer all run again on each retry.
     */
    T makeRequestToServer() throws Exception {

        // For an operation named X this gives "ServiceLatency_X".
        String timerMetric = String.format("ServiceLatency_%s", getOperation());

        UserAccountManager.UserAccount account = mUserAccountManager.getCurrentUserAccount();

        // These checks throw before the hit counter is incremented and before the try block, so a
        // failed check counts as no attempt and records no request or failure metric.
        if (!mNetworkManager.isNetworkAvailable()) {
            throw new IllegalStateException("Device does not have network connectivity.");
        }

        if (account == null) {
            throw new IllegalStateException("Don't know what the current user account is.");
        }

        AuthenticationMethod authenticationMethod = account.getAuthenticationMethod();
        if (authenticationMethod == null) {
            throw new IllegalStateException("No valid authentication method found; device is likely unregistered.");
        }

        // With the default four attempts, hit 1 logs the unique-request counter, hit 2 logs the
        // retry trigger, and hits 3 and 4 log neither, so each counter rises at most once per
        // request.
        ++mServiceHitCount;

        if (mServiceHitCount == 1) {
            logServiceUniqueRequestCount();
        } else if (mServiceHitCount == 2) {
            logServiceRetryTriggerCount();
        }

        // The endpoint is looked up on every attempt rather than once per request.
        RemoteSettingsManager centralManager = new RemoteSettingsManager();
        String endpointUri = centralManager.getPinochleServerEndPoint();

        LogUtils.info(this, "calling endpoint: " + endpointUri);
        URI pinochleServer = new URI(endpointUri);

        // Get the HTTP request.
        HttpRequestBase request = getRequest(pinochleServer, authenticationMethod);

        // Only failures inside this try are counted; anything thrown by URI parsing or getRequest
        // above escapes without metrics.
        try {
            // Counted before the call is sent, so these totals include attempts that later fail.
            logServiceCallMetric();

            // Make the HTTP request.
            mMetricsManager.startTimer(mMetricEvent, timerMetric);

            AuthenticationAwareHttpClient httpClient = new AuthenticationAwareHttpClient();
            final HttpParams httpParams = httpClient.getParams();
            HttpConnectionParams.setConnectionTimeout(httpParams, DEFAULT_REQUEST_TIMEOUT_IN_MILLISECONDS);
            HttpConnectionParams.setSoTimeout(httpParams, DEFAULT_REQUEST_TIMEOUT_IN_MILLISECONDS);

            HttpResponse response;

            response = httpClient.execute(request);
            HttpEntity entity = response.getEntity();
            // Stopped once execute returns, before the body is read into a string, so reading the
            // body falls outside the measured latency.
            mMetricsManager.stopTimer(mMetricEvent, timerMetric);

            // Parse response string
            String serviceResponse = EntityUtils.toString(entity);

            // Runs before parseResponse so that a 5xx throws ServiceFailureException and triggers
            // a retry without the subclass parsing the body; 4xx and other statuses still reach
            // parseResponse.
            logServiceMetrics(response.getStatusLine());
            LogUtils.debug(this, "Service call [" + getOperation() + "] resulted in status "
                    + (response.getStatusLine() == null ? "null"
                    : String.valueOf(response.getStatusLine().getStatusCode())) + ".");
            return parseResponse(serviceResponse, response.getStatusLine());
        } catch (ConnectTimeoutException e) {
            logServiceFailureMetric("ServiceConnectionTimeoutCount_%s");
            logServicePermanentFailureMetricIfRetryCompleted();
            throw e;
        } catch (SocketTimeoutException e) {
            logServiceFailureMetric("ServiceReadTimeoutCount_%s");
            logServicePermanentFailureMetricIfRetryCompleted();
            throw e;
        } catch (ServiceFailureException e) {
            logServicePermanentFailureMetricIfRetryCompleted();
            throw e;
        } catch (ConnectException e) {
            logServiceFailureMetric("ServiceConnectionExceptionCount_%s");
            logServicePermanentFailureMetricIfRetryCompleted();
            throw e;
        } catch (UnknownHostException e) {
            logServiceFailureMetric("ServiceUnknownHostExceptionCount_%s");
            logServicePermanentFailureMetricIfRetryCompleted();
            throw e;
        } catch (IOException e) {
            logServiceFailureMetric("ServiceIOExceptionCount_%s");
            logServicePermanentFailureMetricIfRetryCompleted();
            throw e;
        } catch (Exception e) {
            logServiceFailureMetric("ServiceUnknownErrorCount_%s");
            logServicePermanentFailureMetric();
            throw e;
        } finally {
            // Runs on every exit path, including after stopTimer on a successful call.
            mMetricsManager.cancelTimer(mMetricEvent, timerMetric);
        }
    }

    /**
     * Throws only for 5xx. For example, 503 bumps ServiceUnavailableErrorCount_X plus both failure
     * totals and then throws; 404 has no case, so it bumps ServiceUnknownErrorCount_X and then the
     * permanent counter without throwing; 201 bumps the unknown-error counters and nothing else; a
     * null status line bumps the null-response counter and does not throw.
     */
    void logServiceMetrics(final StatusLine response) throws ServiceFailureException {

        LogUtils.debug(this, "Response Status: " + response);

        if (response == null) {
            // For the cases that response status is null for some specific implementations.
            LogUtils.error(TAG, "Null response returned by server");
            logServiceFailureMetric("ServiceNullResponseCount_%s");
        } else {
            final int rawStatus = response.getStatusCode();
            switch (rawStatus) {
            case HttpStatus.SC_OK:
                logServiceSuccessMetric();
                LogUtils.debug(TAG, "Call to pinochle server is successful");
                break;
            case HttpStatus.SC_BAD_REQUEST:
                logServiceFailureMetric("ServiceBadRequestCount_%s");
                break;
            case HttpStatus.SC_UNAUTHORIZED:
                logServiceFailureMetric("ServiceUnauthorizedRequestCount_%s");
                break;
            // A 408 status shares this counter name with the connection-timeout exception clause,
            // so the counter mixes both causes.
            case HttpStatus.SC_REQUEST_TIMEOUT:
                logServiceFailureMetric("ServiceConnectionTimeoutCount_%s");
                break;
            case HttpStatus.SC_REQUEST_TOO_LONG:
                logServiceFailureMetric("ServiceRequestTooLongCount_%s");
                break;
            case HttpStatus.SC_INTERNAL_SERVER_ERROR:
                logServiceFailureMetric("ServiceInternalErrorCount_%s");
                break;
            case HttpStatus.SC_SERVICE_UNAVAILABLE:
                logServiceFailureMetric("ServiceUnavailableErrorCount_%s");
                break;
            default:
                logServiceFailureMetric("ServiceUnknownErrorCount_%s");
                break;

            }
            // rawStatus is 5** Server Error.
            if (rawStatus / 100 == 5) {
                throw new ServiceFailureException("Server operation failed with status code" + rawStatus);
            } else if (rawStatus / 100 == 4) {
                logServicePermanentFailureMetric();
            }
        }
    }

    /**
     * Bumps two counters per attempt: one for this operation and one across all operations.
     */
    private void logServiceCallMetric() {
        String operationMetric = String.format("ServiceRequestCount_%s", getOperation());
        mMetricsManager.incrementAndRecordCounter(TAG, operationMetric, 1);

        String baseMetric = "ServiceRequestCount_ALL";
        mMetricsManager.incrementAndRecordCounter(TAG, baseMetric, 1);
    }

    /**
     * The argument is a format with one %s that receives the operation name, e.g.
     * "ServiceIOExceptionCount_%s" for operation X becomes "ServiceIOExceptionCount_X". Every
     * failure also bumps the per-operation and global failure totals.
     */
    private void logServiceFailureMetric(final String failureSubMetricFormat) {
        String failureSubMetric = String.format(failureSubMetricFormat, getOperation());
        mMetricsManager.incrementAndRecordCounter(TAG, failureSubMetric, 1);

        String failureMetric_Operation = String.format("ServiceFailureCount_%s", getOperation());
        mMetricsManager.incrementAndRecordCounter(TAG, failureMetric_Operation, 1);

        String failureMetric_All = "ServiceFailureCount_ALL";
        mMetricsManager.incrementAndRecordCounter(TAG, failureMetric_All, 1);
    }

    void logServiceSuccessMetric() {
        // Success on the second attempt of operation X records "ServiceCallSuccessAtAttempt_2_X",
        // giving one counter per attempt number.
        String successMetric = String.format("ServiceCallSuccessAtAttempt_%s_%s", mServiceHitCount, getOperation());
        mMetricsManager.incrementAndRecordCounter(TAG, successMetric, 1);
    }

    /**
     * Fires only when the hit count equals mNumAttempts; with defaults, failures on hits 1 to 3
     * record nothing here because they will be retried.
     */
    void logServicePermanentFailureMetricIfRetryCompleted() {
        if (mServiceHitCount == mNumAttempts) {
            String permanentFailureMetric = String.format("ServiceFailureAfterAllAttempts_%s", getOperation());
            mMetricsManager.incrementAndRecordCounter(TAG, permanentFailureMetric, 1);
            logServicePermanentFailureMetric();
        }
    }

    /**
     * Also called directly for 4xx statuses and for non-recoverable exceptions, so this count
     * covers both exhausted retries and failures that are never retried.
     */
    private void logServicePermanentFailureMetric() {
        String permanentFailureMetric = String.format("ServicePermanentFailureCount_%s", getOperation());
        mMetricsManager.incrementAndRecordCounter(TAG, permanentFailureMetric, 1);
    }

    /**
     * Called only on the first hit, so it counts distinct requests rather than attempts.
     */
    private void logServiceUniqueRequestCount() {
        String uniqueCountMetric = String.format("ServiceUniqueRequestCount_%s", getOperation());
        mMetricsManager.incrementAndRecordCounter(TAG, uniqueCountMetric, 1);
    }

    /**
     * This method is invoked when we have to log a retry trigger metric.
     */
    void logServiceRetryTriggerCount() {
        // Called only when the hit count reaches 2, so it rises at most once per request however
        // many retries follow.
        String retryMetric = String.format("ServiceRetryTriggerCount_%s", getOperation());
        mMetricsManager.incrementAndRecordCounter(TAG, retryMetric, 1);
    }

    /**
     * Synchronized lazy initialization
     */
    protected synchronized JsonTypesConverter getJsonTypesConverter() {
        // Attempts run on ThreadPool threads, so the lock keeps concurrent callers from creating
        // two converters. One converter is created per instance and shares this request's
        // MetricsManager.
        if (mJsonTypesConverter == null) {
            mJsonTypesConverter = new JsonTypesConverter(mMetricsManager);
        }
        return mJsonTypesConverter;
    }
}
