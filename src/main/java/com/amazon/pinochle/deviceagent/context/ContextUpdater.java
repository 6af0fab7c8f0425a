package com.amazon.pinochle.deviceagent.context;

import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.location.Location;

import com.amazon.device.context.CustomerContextContract;
import com.amazon.device.context.ObjectMapperFactory;
import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.amazon.pinochle.deviceagent.Manifest;
import com.amazon.pinochle.deviceagent.PinochleDeviceAgentApplication;
import com.amazon.pinochle.deviceagent.cloud.UpdateContextRequest;
import com.amazon.pinochle.deviceagent.location.CustomerLocationListener;
import com.amazon.pinochle.deviceagent.location.CustomerLocationManager;
import com.amazon.pinochle.deviceagent.location.LBSSettingChangeListener;
import com.amazon.pinochle.deviceagent.location.LBSSettingManager;
import com.amazon.pinochle.deviceagent.session.LocaleChangeListener;
import com.amazon.pinochle.deviceagent.session.LocaleManager;
import com.amazon.pinochle.deviceagent.session.NetworkManager;
import com.amazon.pinochle.deviceagent.session.NetworkStatusListener;
import com.amazon.pinochle.deviceagent.session.TimeZoneChangeListener;
import com.amazon.pinochle.deviceagent.session.TimeZoneManager;
import com.amazon.pinochle.deviceagent.session.UserAccountManager;
import com.amazon.pinochle.deviceagent.utils.FormatUtils;
import com.amazon.pinochle.deviceagent.utils.LogUtils;
import com.amazon.pinochle.deviceagent.utils.LowPriorityBackgroundExecutorService;
import com.amazon.pinochle.model.common.LocationContext;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;
import java.util.concurrent.ExecutorService;

/**
 * Listens for updates to device and environment contexts, caches the new contextual data for
 * upload to the server, and notifies on-device Pinochle clients of the change.
 * 
 * @see CustomerContextContract.ContextType
 */
public class ContextUpdater implements CustomerLocationListener, LocaleChangeListener,
        TimeZoneChangeListener, LBSSettingChangeListener, NetworkStatusListener {

    // Minimum number of queued contexts needed before uploading over Wi-Fi. This is not
    // enforced if one of the queued contexts is deemed "urgent" (i.e. upload ASAP).
    static final int MIN_NON_URGENT_BATCH_SIZE = 10;

    // Maximum number of context objects we will send to the server via a single request.
    static final int MAX_BATCH_SIZE = 25;

    private static ContextUpdater sInstance;

    private final Context mContext;
    private final CustomerLocationManager mCustomerLocationManager;
    private final TimeZoneManager mTimeZoneManager;
    private final LocaleManager mLocaleManager;
    private final LBSSettingManager mLbsSettingManager;
    private final NetworkManager mNetworkManager;
    private final ExecutorService mExecutorService;
    private final UserAccountManager mUserAccountManager;
    private final ContextDAO mContextDAO;
    private final ContextFactory mContextFactory;
    private final ObjectMapper mObjectMapper;

    // Lock used for enforcing thread safety across a single context update request
    private final Object mContextUpdateRequestLock;

    /**
     * Synchronized so concurrent first calls build and register only one instance. Later calls
     * ignore their argument and return the existing instance, so only the first caller's Context
     * is kept.
     */
    public synchronized static ContextUpdater init(Context context) {
        if (sInstance == null) {
            sInstance = new ContextUpdater(
                    context,
                    PinochleDeviceAgentApplication.getCustomerLocationManager(context),
                    TimeZoneManager.getSingletonInstance(),
                    LocaleManager.getSingletonInstance(),
                    LBSSettingManager.getSingletonInstance(),
                    PinochleDeviceAgentApplication.getNetworkManager(context),
                    // Use half as many threads as available cores
                    new LowPriorityBackgroundExecutorService(Runtime.getRuntime()
                            .availableProcessors() / 2),
                    UserAccountManager.init(context),
                    ContextDAO.getSingletonInstance(context),
                    ContextFactory.getSingletonInstance(context),
                    ObjectMapperFactory.getObjectMapper());
            // Listeners are registered only inside the null check, so each manager calls back this
            // instance once, not once per init call.
            PinochleDeviceAgentApplication.getCustomerLocationManager(context)
                    .registerListener(sInstance);
            TimeZoneManager.getSingletonInstance().registerListener(sInstance);
            LocaleManager.getSingletonInstance().registerListener(sInstance);
            LBSSettingManager.getSingletonInstance().registerListener(sInstance);
            PinochleDeviceAgentApplication.getNetworkManager(context).registerListener(
                    sInstance);
        }

        return sInstance;
    }

    ContextUpdater(Context context,
            CustomerLocationManager customerLocationManager,
            TimeZoneManager timezoneManager,
            LocaleManager localeManager,
            LBSSettingManager lbsSettingManager,
            NetworkManager networkManager,
            ExecutorService executorService,
            UserAccountManager userAccountManager,
            ContextDAO contextDAO,
            ContextFactory contextFactory,
            ObjectMapper objectMapper) {

        // This constructor registers no listeners; instances built directly here receive no
        // callbacks until registered elsewhere.
        mContext = context;
        mCustomerLocationManager = customerLocationManager;
        mTimeZoneManager = timezoneManager;
        mLocaleManager = localeManager;
        mLbsSettingManager = lbsSettingManager;
        mNetworkManager = networkManager;
        mExecutorService = executorService;
        mUserAccountManager = userAccountManager;
        mContextDAO = contextDAO;
        mContextFactory = contextFactory;
        mObjectMapper = objectMapper;

        mContextUpdateRequestLock = new Object();
    }

    @Override
    public void onLocationChanged(Location location) {
        if (location == null) {
            LogUtils.warn(this, "Cannot create location context object with null location.");
        } else {
            // Location data may only be uploaded when location services and reporting are on.
            // On-device clients are updated either way.
            boolean contextUploadAllowed = (mLbsSettingManager.isLocationServicesEnabled() && mLbsSettingManager
                    .isLocationReportingEnabled());

            if (!contextUploadAllowed) {
                LogUtils.info(this, "Location services or location reporting is not enabled."
                        + " Not uploading location data.");
            }
            queueContextUpdate(mContextFactory.createLocationContext(location),
                    contextUploadAllowed);
        }
    }

    @Override
    public void onLocationServicesAvailabilityChanged() {
    }

    @Override
    public void onLBSSettingChanged() {
        // Always queued with upload allowed. Device ELS contexts are urgent, so this change is
        // uploaded without waiting for Wi-Fi or a full batch.
        boolean isELSEnabled = mLbsSettingManager.isLocationServicesEnabled()
                && mLbsSettingManager.isLocationReportingEnabled();

        queueContextUpdate(mContextFactory.createDeviceELSContext(isELSEnabled));
    }

    @Override
    public void onLocaleChanged(Locale locale) {
        if (locale == null) {
            LogUtils.warn(this, "Cannot create locale context object with null locale.");
        } else {
            queueContextUpdate(mContextFactory.createDeviceLocaleContext(locale));
        }
    }

    @Override
    public void onTimeZoneChanged(TimeZone timeZone) {
        if (timeZone == null) {
            LogUtils.warn(this, "Cannot create timezone context object with null timezone.");
        } else {
            queueContextUpdate(mContextFactory.createDeviceTimeZoneContext(timeZone));
        }
    }

    @Override
    public void onNetworkStatusChanged() {
        // Attempt to upload context using latest connection
        mExecutorService.submit(new Runnable() {
            @Override
            public void run() {
                uploadContext();
            }
        });
    }

    /**
     * Submit an asynchronous job which queues a piece of context to be used for both updating the
     * cached on-device copy of user state and uploading context to the server (if appropriate, as
     * determined by {@link ContextUpdater#uploadContext()}).
     */
    int queueContextUpdate(final com.amazon.pinochle.model.common.Context newContext) {
        return queueContextUpdate(newContext, true);
    }

    /**
     * Submit an asynchronous job which queues a piece of context to be used for both updating the cached on-device copy of user state 
     * and uploading context to the server if the context upload is allowed.
     *
     * @param newContext
     *            context object to be queued
     * @param contextUploadAllowed
     *            Controls whether context should be cached for upload to the server.
     * @return number of rows inserted into the upload cache
     */
    int queueContextUpdate(final com.amazon.pinochle.model.common.Context newContext,
            boolean contextUploadAllowed) {
        // Returns 0 both here and when upload is not allowed, so the result counts only rows
        // cached for upload.
        if (newContext == null) {
            LogUtils.warn(this, "Cannot update context with null contexts");
        } else {
            // Update the cached on-device copy of context data
            mExecutorService.submit(new Runnable() {
                @Override
                public void run() {
                    // Only location contexts map to a type; for any other type this is null and
                    // the on-device copy is left unchanged.
                    CustomerContextContract.ContextType contextType = getContextType(newContext);

                    try {
                        String newContextJson = mObjectMapper.writeValueAsString(newContext);
                        updateAndNotifyOnDeviceClients(contextType, newContextJson);
                    } catch (JsonProcessingException e) {
                        LogUtils.error(this,
                                "Failed to serialize new context information into JSON string.", e);
                    }
                }
            });

            // If allowed, cache the context for upload and attempt the upload asynchronously
            if (contextUploadAllowed) {
                // The insert runs on the calling thread before the upload job is submitted, so
                // that job can see the new row.
                int numRowsInserted = mContextDAO.insertContext(newContext);
                mExecutorService.submit(new Runnable() {
                    @Override
                    public void run() {
                        uploadContext();
                    }
                });
                return numRowsInserted;
            }

        }
        return 0;
    }

    /**
     * Updates the locally cached and on-device copy of context information and notifies on-device
     * clients of the change (if necessary).
     * 
     * 
     * @param contextType
     *            Type of context information (see {@link CustomerContextContract.ContextType}).
     * @param newContextJson
     *            JSON representation of the context.
     * @return true if on-device clients were successfully notified of the context change; false
     *         otherwise.
     */
    boolean updateAndNotifyOnDeviceClients(CustomerContextContract.ContextType contextType,
            String newContextJson) {
        // Reached for every context type other than location, because getContextType returns null
        // for them.
        if (contextType == null) {
            LogUtils.debug(this, "Cannot update and notify on-device clients with null context type.");
        } else if (newContextJson == null) {
            LogUtils.warn(this, "Cannot update and notify on-device clients with serialized context.");
        } else {
            // Update the locally cached and on-device copy of context information
            ContentValues newContext = new ContentValues();
            newContext.put("context_type", contextType.toString());
            newContext.put("current_context", newContextJson);

            String[] whereValues = { contextType.toString() };
            // Update first, then insert only when nothing matched. This keeps at most one row per
            // context_type, holding the latest JSON.
            int numUpdatedRows = mContext.getContentResolver().update(
                    CustomerContextContract.CUSTOMER_CONTEXT_CONTENT_URI,
                    newContext,
                    "context_type = ?",
                    whereValues);

            if (numUpdatedRows <= 0) {
                /*
                 * The updated context row has not yet been added to the ContentProvider so insert
                 * it.
                 */
                mContext.getContentResolver().insert(
                        CustomerContextContract.CUSTOMER_CONTEXT_CONTENT_URI, newContext);
            }

            /*
             * Notify the clients that the user's context has been updated.
             */
            Intent contextChangedIntent = null;
            // Only location changes produce a broadcast. Other types still update the provider row
            // but make this method return false.
            switch (contextType) {
            case LOCATION:
                contextChangedIntent = new Intent(
                        "com.amazon.device.context.location.LOCATION_CONTEXT_CHANGED");
                contextChangedIntent.putExtra("locationContext", newContextJson);
                break;
            default:
                LogUtils.debug(this, "Don't know how to notify clients of change to context type: "
                        + contextType);
                break;
            }

            if (contextChangedIntent != null) {
                LogUtils.info(this, "Notifying clients of a context change [type=" + contextType
                        + "].");
                // Only receivers holding the PINOCHLE_ACCESS permission receive the location JSON.
                mContext.sendBroadcast(contextChangedIntent,
                        Manifest.permission.PINOCHLE_ACCESS);
                return true;
            }
        }
        return false;
    }

    /**
     * Uploads all queued contexts to the server if certain criteria is met.
     * 
     * Criteria for uploading actual context data to server: <br/>
     * 1. There is at least one {@link ContextWrapper} in the DB that has not yet been successfully
     * uploaded to the server <br/>
     * 2. Location contexts are only uploaded if ELS and location reporting are both enabled on the
     * device; otherwise they are discarded <br/>
     * 3a. One of the contexts in the queue is "urgent" ... OR <br/>
     * 3b. There are at least {@link ContextUpdater#MIN_NON_URGENT_BATCH_SIZE} queued contexts and
     * we are currently on a Wi-Fi connection
     * 
     * @return true if all queued contexts were successfully uploaded to server; false otherwise.
     */
    boolean uploadContext() {
        // Lock ensures/enforces that only one context upload will take place at a time.
        synchronized (mContextUpdateRequestLock) {
            // First, retrieve context wrappers as they are needed to determine whether context data
            // upload is possible/allowed and also to perform the upload of context data.
            List<ContextWrapper> allContextWrappers = mContextDAO.readContexts();

            // A failed read and an empty queue both return false, the same result as a failed
            // upload.
            if (allContextWrappers == null) {
                LogUtils.warn(this,
                        "Failed to retrieve valid context wrappers from DB. Doing nothing.");
                return false;
            } else if (allContextWrappers.isEmpty()) {
                // No contexts have been queued yet. Nothing to do.
                LogUtils.debug(this, "No context data cached for upload. Doing nothing.");
                return false;
            }
            List<ContextWrapper> contextWrapperList = new ArrayList<ContextWrapper>();
            // Second, check whether ELS and location reporting are enabled before deciding
            // whether to drop location contexts from the queue
            if (mLbsSettingManager.isLocationServicesEnabled()
                    && mLbsSettingManager.isLocationReportingEnabled()) {
                contextWrapperList.addAll(allContextWrappers);
            } else {
                /*
                 * If ELS or LBS are disabled the app should discard all Location contexts
                 * (regardless of urgency) without uploading them. Contexts without a type are
                 * discarded as well; null entries are skipped.
                 */
                List<ContextWrapper> uploadedContexts = new ArrayList<ContextWrapper>();
                for (ContextWrapper contextWrapper : allContextWrappers) {
                    // Type strings must match the qualified model names exactly; any other
                    // spelling of the location type would be kept and uploaded.
                    if (contextWrapper != null
                            && contextWrapper.getType() != null
                            && !contextWrapper.getType().equals(
                                    "com.amazon.pinochle.model.common#LocationContext")) {
                        contextWrapperList.add(contextWrapper);
                    } else {
                        // Discard location context or context without a type
                        if(contextWrapper != null) {
                            uploadedContexts.add(contextWrapper);
                        }
                    }
                }
                // delete the discarded contexts from the database
                mContextDAO.deleteRows(uploadedContexts);
                LogUtils.info(this,
                        "ELS or LBS are disabled. Removed " + uploadedContexts.size() +
                                " context items from upload and from the database.");
            }

            // Perform the third step of the check to determine if we should really
            // upload
            // context.
            if (contextWrapperList.isEmpty()) {
                LogUtils.info(this, "No contexts to upload. Taking no action.");
                return false;
            } else {
                boolean containsUrgentContext = false;
                for (ContextWrapper wrapper : contextWrapperList) {
                    // One urgent entry is enough to send the whole queue, including non-urgent and
                    // location contexts.
                    if (isUrgentContext(wrapper)) {
                        // At least one of the enqueued context wrappers is "urgent". We should
                        // proceed with upload to server without further checks.
                        containsUrgentContext = true;
                        break;
                    }
                }

                // Without an urgent context, 9 queued contexts on Wi-Fi do not upload while 10 do.
                // On a non-Wi-Fi connection, non-urgent contexts wait however many are queued.
                if (containsUrgentContext
                        || (mNetworkManager.isConnectedToWiFi() && contextWrapperList.size() >= MIN_NON_URGENT_BATCH_SIZE)) {
                    // We should proceed with uploading context to the server.
                } else {
                    LogUtils.debug(this,
                            "Did not make request to upload contextual data. containsUrgentContext="
                                    + containsUrgentContext + "; " + "connectedToWiFi="
                                    + mNetworkManager.isConnectedToWiFi() + "; numContexts="
                                    + contextWrapperList.size());
                    return false;
                }
            }

            // If we've made it this far, we should proceed with the upload.

            // The size of the request is limited, so make multiple requests if necessary
            List<List<ContextWrapper>> partitionedList = FormatUtils.partition(contextWrapperList,
                    MAX_BATCH_SIZE);
            if (partitionedList == null) {
                LogUtils.warn(this, "Partitioning context wrapper list produced a null list"
                        + " of partitions.");
                return false;
            }
            int totalPartitions = partitionedList.size();
            int numSuccesses = 0;

            LogUtils.info(this, "Uploading " + totalPartitions
                    + " partition(s) of contextual data to the server.");

            // A failed sublist does not stop the later ones. Each successful sublist is deleted at
            // once, so a retry resends only the failed ones.
            for (List<ContextWrapper> contextWrapperSublist : partitionedList) {
                boolean requestWasSuccessful = makeUpdateContextRequest(contextWrapperSublist);

                if (requestWasSuccessful) {
                    // Only delete cached context if the upload was successful
                    int numDeletedRows = mContextDAO.deleteRows(contextWrapperSublist);

                    LogUtils.info(this, "Successfully uploaded contextual data [size="
                            + contextWrapperSublist.size() + "] to the server. Deleted "
                            + numDeletedRows + " cached pieces of context "
                            + "from the database.");
                    numSuccesses++;
                } else {
                    LogUtils.info(this, "Failed to upload contextual data to the server."
                            + " Not deleting cached pieces of context from the database.");
                }
            }

            // True only when every sublist succeeded; partial success still returns false even
            // though those rows were removed.
            return numSuccesses == totalPartitions;
        }
    }

    /**
     * Returns true if this {@link ContextWrapper} is "urgent", and we should upload it as soon as
     * possible.
     * 
     * The contexts considered "urgent" are device ELS, device timezone and device locale
     * contexts.
     * 
     * @param contextWrapper
     *            ContextWrapper to evaluate
     * @return true if the context is urgent; false otherwise
     */
    boolean isUrgentContext(ContextWrapper contextWrapper) {
        // A null wrapper counts as not urgent.
        if (contextWrapper == null) {
            LogUtils.warn(this, "Cannot determine urgency of null context wrapper.");
        } else if ("com.amazon.pinochle.model.common#DeviceELSContext".equals(
                contextWrapper.getType())
                || "com.amazon.pinochle.model.common#DeviceTimezoneContext".equals(
                        contextWrapper.getType())
                || "com.amazon.pinochle.model.common#DeviceLocaleContext".equals(
                        contextWrapper.getType())) {
            return true;
        }
        return false;
    }

    /**
     * Issue a request to upload a list of context wrappers to the server.
     * 
     * @param contextWrapperList
     *            List of {@link ContextWrapper} objects to upload
     * @return true if the request was successful; false otherwise
     */
    boolean makeUpdateContextRequest(List<ContextWrapper> contextWrapperList) {
        UpdateContextRequest updateContextRequest = new UpdateContextRequest(mContext,
                contextWrapperList);
        try {
            // Runs while the upload lock is held, so no other upload starts until this request
            // returns or fails.
            return updateContextRequest.makeRequest().get();
        } catch (Exception e) {
            LogUtils.error(this, "Failed to make request to upload context.", e);
            return false;
        }
    }

    /**
     * Determines and returns the proper context type value to use for the given context.
     * 
     * @param context
     *            context object to inspect
     * @return Context type value to use for the given context; null if invalid or unsupported
     */
    CustomerContextContract.ContextType getContextType(
            com.amazon.pinochle.model.common.Context context) {
        if (context == null) {
            LogUtils.warn(this, "Cannot determine context type for null context.");

        } else if (context instanceof LocationContext) {
            return CustomerContextContract.ContextType.LOCATION;

        }
        return null;
    }
}
