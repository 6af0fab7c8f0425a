package com.amazon.pinochle.deviceagent.metrics;

/**
 * Represents the metric name of different application operations
 */
public class MetricsConstants {
    // Timer constants

    // Registry constants
    // Records the time taken to sync uploaded card state for a particular device
    public static final String TIME_SYNC_LATENCY = "SyncLatency";

    // Counter constants
    public static final String REGISTRY_GET_SINGLE_ITEM_COUNT = "RegistryGetSingleItemCount";
    /**
     * The registry names take no format argument and are used as they stand. Success and failure
     * are separate counters from the total.
     */
    public static final String REGISTRY_GET_SINGLE_ITEM_SUCCESS_COUNT = "RegistryGetSingleItemSuccessCount";
    public static final String REGISTRY_GET_SINGLE_ITEM_FAILURE_COUNT = "RegistryGetSingleItemFailureCount";
    public static final String REGISTRY_GET_ITEMS_COUNT = "RegistryGetItemsCount";
    public static final String REGISTRY_GET_ITEMS_SUCCESS_COUNT = "RegistryGetItemsSuccessCount";
    public static final String REGISTRY_GET_ITEMS_FAILURE_COUNT = "RegistryGetItemsFailureCount";
    public static final String REGISTRY_UPDATE_COUNT = "RegistryUpdateCount";
    public static final String REGISTRY_UPDATE_SUCCESS_COUNT = "RegistryUpdateSuccessCount";
    public static final String REGISTRY_UPDATE_FAILURE_COUNT = "RegistryUpdateFailureCount";

    // Time (in minutes) between metrics reports
    public static final int METRICS_REPORT_PERIOD = 60;

    /**
     * Constructor
     */
    private MetricsConstants() {
        // no-op
    }

    // Card constants
    // Records the time taken to fetch a card from its respective service (only recorded on service success)
    public static final String TIME_SERVICE_LATENCY = "ServiceLatency_%s";
    // Records number of times the cardId from the ADM message did not exist
    public static final String NUM_CARD_NAMESPACE_ERROR_COUNT = "CardNamespaceErrorCount";
    // Records number of times a service is queried
    public static final String NUM_SERVICE_CALLS_REQUESTED = "ServiceRequestCount_%s";
    /**
     * Each "_ALL" name takes no format argument and is the total beside the per-service form above
     * it. For example, String.format(NUM_SERVICE_CALLS_REQUESTED, "foo") gives
     * "ServiceRequestCount_foo".
     */
    public static final String NUM_SERVICE_CALLS_REQUESTED_ALL = "ServiceRequestCount_ALL";
    // Records number of unique requests to a service
    public static final String NUM_SERVICE_UNIQUE_REQUEST_COUNT = "ServiceUniqueRequestCount_%s";
    // Records number of times a call fails for any reason
    public static final String NUM_SERVICE_FAILURE_COUNT = "ServiceFailureCount_%s";
    /**
     * Failures are counted both per service and in this total.
     */
    public static final String NUM_SERVICE_FAILURE_COUNT_ALL = "ServiceFailureCount_ALL";
    // Records when a card content is received
    public static final String NUM_CARD_RECEIVE_COUNT = "CardReceiveCount_%s";
    /**
     * The receive total sits beside the per-service form; show and hide counts below follow the
     * same pairing.
     */
    public static final String NUM_CARD_RECEIVE_COUNT_ALL = "CardReceiveCount_ALL";
    // Records when a the host for a service is not HTTPS
    public static final String NUM_SERVICE_INSECURE_URL_ERROR_COUNT_ALL = "ServiceInsecureUrlErrorCount_ALL";
    // Records when card content is parsed successfully
    public static final String NUM_CARD_SHOW_COUNT = "CardShowCount_%s";
    public static final String NUM_CARD_SHOW_COUNT_ALL = "CardShowCount_ALL";
    // Records card hide/dismissal
    public static final String NUM_CARD_HIDE_COUNT = "CardHideCount_%s";
    public static final String NUM_CARD_HIDE_COUNT_ALL = "CardHideCount_ALL";
    // Records when settings are changed for a particular service
    public static final String NUM_SETTINGS_CHANGE_COUNT = "CardSettingsChangeCount_%s";
    /**
     * Settings changes have both a per-service and a total form.
     */
    public static final String NUM_SETTINGS_CHANGE_COUNT_ALL = "CardSettingsChangeCount_ALL";
    // Records when the metadata is updated for a particular service
    public static final String NUM_LOCAL_CARD_COUNT = "LocalCard_%s";
    /**
     * The local card count has both a per-service and a total form.
     */
    public static final String NUM_LOCAL_CARD_COUNT_ALL = "LocalCard_ALL";
    // Records communication metrics to central services
    // Records network errors for central services.
    public static final String NUM_SERVICE_RETRY_TRIGGER_COUNT = "ServiceRetryTriggerCount_%s";
    /**
     * Each of these names needs exactly one service name through String.format. Without
     * formatting, the literal "%s" ends up in the metric name.
     */
    public static final String NUM_SERVICE_BAD_REQUEST_COUNT = "ServiceBadRequestCount_%s";
    public static final String NUM_SERVICE_CONNECTION_TIMEOUT_COUNT =  "ServiceConnectionTimeoutCount_%s";
    public static final String NUM_SERVICE_REQUEST_TOO_LONG_COUNT = "ServiceRequestTooLongCount_%s";
    public static final String NUM_SERVICE_CONNECTION_EXCEPTION_COUNT = "ServiceConnectionExceptionCount_%s";
    public static final String NUM_SERVICE_IO_EXCEPTION_COUNT = "ServiceIOExceptionCount_%s";
    public static final String NUM_SERVICE_READ_TIMEOUT_COUNT = "ServiceReadTimeoutCount_%s";
    public static final String NUM_SERVICE_UNKNOWN_ERROR_COUNT = "ServiceUnknownErrorCount_%s";
    public static final String NUM_SERVICE_NULL_RESPONSE_COUNT = "ServiceNullResponseCount_%s";
    public static final String NUM_SERVICE_UNAVAILABLE_ERROR_COUNT = "ServiceUnavailableErrorCount_%s";
    public static final String NUM_SERVICE_INTERNAL_ERROR_COUNT =  "ServiceInternalErrorCount_%s";
    public static final String NUM_SERVICE_UNKNOWN_HOST_EXCEPTION_COUNT =  "ServiceUnknownHostExceptionCount_%s";
    /**
     * These per-service error names have no "_ALL" total.
     */
    public static final String NUM_SERVICE_UNAUTHORIZED_REQUEST_COUNT = "ServiceUnauthorizedRequestCount_%s";
    // Number of times requests failed after retrying on a retry trigger status code
    public static final String NUM_SERVICE_PERMANENT_FAILURE_COUNT = "ServicePermanentFailureCount_%s";
    // Number of times we failed after exhausting all retry attempts
    public static final String NUM_SERVICE_FAILURE_AFTER_ALL_ATTEMPTS_COUNT = "ServiceFailureAfterAllAttempts_%s";
    // Number of times successful service calls happened for each attempt count from 1 to the maximum number of retries
    public static final String NUM_SERVICE_SUCCESS_AT_NTH_ATTEMPT_COUNT = "ServiceCallSuccessAtAttempt_%s_%s";

    // ADM Message constants
    // Number of times an ADM message was received
    public static final String NUM_ADM_MESSAGE_RECEIVE_COUNT = "AdmMessageReceiveCount";
    /**
     * This name takes no format argument and has no per-service form.
     */
    public static final String NUM_CARD_PARSE_ERROR_COUNT = "CardParseErrorCount";
}
