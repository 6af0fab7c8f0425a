package com.amazon.pinochle.deviceagent.adm;

import android.content.Context;

import com.amazon.device.messaging.ADM;
import com.amazon.pinochle.deviceagent.PinochleDeviceAgentApplication;
import com.amazon.pinochle.deviceagent.cloud.UpdateADMKeyRequest;
import com.amazon.pinochle.deviceagent.session.NetworkStatusListener;
import com.amazon.pinochle.deviceagent.session.SharedPreferenceManager;
import com.amazon.pinochle.deviceagent.utils.LogUtils;
import com.amazon.pinochle.deviceagent.utils.ThreadPool;

/**
 * A manager class responsible for making sure that the latest ADM registration ID
 * is always known to the cloud to support communication between the cloud and the device.
 */
public class ADMManager implements NetworkStatusListener {

    private static ADMManager sInstance;

    /**
     * Initializes the singleton instance of this class for app-wide usage.
     *
     * @param context A context associated with the application.
     * @return The singleton instance of this class.
     */
    public synchronized static ADMManager init(Context context) {
        if (sInstance == null) {
            sInstance = new ADMManager(
                    context,
                    SharedPreferenceManager.getInstance(),
                    ThreadPool.getInstance());
        }
        // Registered on every init call, so each network change triggers an unforced key update.
        PinochleDeviceAgentApplication.getNetworkManager(context).registerListener(sInstance);
        return sInstance;
    }

    /**
     * @return The singleton instance of this class.
     */
    public synchronized static ADMManager getInstance() {
        // init must run first; ADMHandlerService.onRegistered and BootCompletedService depend on
        // that.
        if (sInstance == null) {
            throw new IllegalStateException("ADMManager has not yet been initialized.");
        }
        return sInstance;
    }

    /** Reference to a shared {@link SharedPreferenceManager} instance. */
    private SharedPreferenceManager mSharedPreferenceManager;

    /** An object context. */
    private Context mContext;

    /** The lock used to serialize ADM key update actions. */
    private final Object mUpdateADMKeyLock;

    /** The thread pool used for tasks related to ADM. */
    private final ThreadPool mThreadPool;

    ADMManager(
            Context context,
            SharedPreferenceManager sharedPreferenceManager,
            ThreadPool threadPool) {
        mContext = context;
        mSharedPreferenceManager = sharedPreferenceManager;
        mUpdateADMKeyLock = new Object();
        mThreadPool = threadPool;
    }

    /**
     * Updates the ADM key to the server.
     *
     * @param forceUpdate If true, ignore the update dirty marker stored
     *                    in shared preferences and register.
     */
    public void updateADMKeyToServer(final boolean forceUpdate) {
        // Perform the ADM registration on a thread pool thread.
        mThreadPool.submitTask(new Runnable() {
            @Override
            public void run() {
                // Serializes updates so concurrent triggers cannot send the key or start
                // registration at the same time.
                synchronized (mUpdateADMKeyLock) {
                    if (forceUpdate || mSharedPreferenceManager.isAdmKeyUpdateDirty()) {
                        LogUtils.info(this, "Updating ADM key to server.");
                        updateADMKeyToServer(new ADM(mContext));
                    }
                }
            }
        });
    }

    void updateADMKeyToServer(ADM adm) {
        // Marked dirty before any attempt, so a failed request or a pending registration is
        // retried on the next network change. Only a true server response clears it.
        mSharedPreferenceManager.markAdmKeyUpdateDirty();
        if (adm.getRegistrationId() == null) {
            LogUtils.info(this, "No ADM registration ID found. Starting registration with ADM.");
            // Asynchronous: ADM later calls ADMHandlerService.onRegistered, which forces another
            // update carrying the new ID.
            adm.startRegister();
        } else {
            LogUtils.info(this,
                    "ADM registration ID found. Making request. Registration ID=" +
                            LogUtils.suppressPii(adm.getRegistrationId()));
            makeUpdateAdmKeyRequest(adm.getRegistrationId());
            // Runs even if the key request failed. Posted, so the hidden-cards request runs on the
            // background handler rather than inside the update lock.
            syncHiddenCardsList();
        }
    }

    void makeUpdateAdmKeyRequest(String admKey) {
        try {
            // Blocks this pool thread until the request completes. A null result fails on unboxing
            // and is handled by the catch, leaving the marker dirty.
            boolean status = new UpdateADMKeyRequest(admKey).makeRequest().get();
            if (status) {
                mSharedPreferenceManager.markAdmKeyUpdateClean();
            }
        } catch (Exception e) {
            LogUtils.error(this, "Failed to update ADM Key to server.", e);
        }
    }

    void syncHiddenCardsList() {
        PinochleDeviceAgentApplication.getBackgroundHandler().post(new Runnable() {
            @Override
            public void run() {
                ADMMessageProcessor messageProcessor = new ADMMessageProcessor(mContext);
                messageProcessor.makeRetrieveHiddenCardsRequest();
            }
        });
    }

    @Override
    public void onNetworkStatusChanged() {
        LogUtils.info(this, "Received network connectivity change");
        // Unforced, so it only sends when an earlier attempt left the dirty marker set.
        updateADMKeyToServer(false);
    }
}
