/*
 * Tracks the device's connectivity and passes changes on to registered listeners. The constructor
 * registers a receiver for connectivity-change broadcasts that accepts them only from senders
 * holding ACCESS_NETWORK_STATE. Each broadcast queues one notification task on a time-scaling
 * throttled executor backed by the supplied handler. The status queries ask ConnectivityManager
 * directly, so they report the current state rather than the last broadcast.
 */
package com.amazon.pinochle.deviceagent.session;

import android.Manifest;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;

import com.amazon.pinochle.deviceagent.utils.LogUtils;
import com.amazon.pinochle.deviceagent.utils.ThrottledExecutor;
import com.amazon.pinochle.deviceagent.utils.TimeScalingThrottledExecutor;

import java.util.Collections;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The implementation of {@link NetworkManager}.
 */
final class NetworkManagerImpl extends NetworkManager {

    // Scaling factor used to throttle network status notifications.
    private static final long NETWORK_NOTIFICATIONS_SCALING_FACTOR = 5000L;

    private final Context mContext;
    private final Set<NetworkStatusListener> mListeners;
    private final ConnectivityManager mConnectivityManager;
    private final ThrottledExecutor mThrottledExecutor;
    private final BroadcastReceiver mNetworkStatusReceiver;

    NetworkManagerImpl(final Context context, final Handler handler) {
        this.mContext = context;
        // Built on a concurrent map, so listeners can be added or removed while a queued task is
        // iterating, without a lock; registering the same listener twice keeps one entry.
        mListeners = Collections.newSetFromMap(new ConcurrentHashMap<NetworkStatusListener, Boolean>());
        mConnectivityManager = (ConnectivityManager) mContext.getSystemService(Context.CONNECTIVITY_SERVICE);

        // The 5000 scaling factor is passed through unchanged; TimeScalingThrottledExecutor
        // decides how it spaces the queued runs.
        mThrottledExecutor = new TimeScalingThrottledExecutor(handler, NETWORK_NOTIFICATIONS_SCALING_FACTOR);
        mNetworkStatusReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(final Context context, final Intent intent) {
                LogUtils.debug(NetworkManagerImpl.class, "Received a network connectivity change.");
                notifyListeners();
            }
        };

        final IntentFilter filter = new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION);
        // With a null handler argument, onReceive runs on the main thread; only the queued
        // listener calls go through the background handler.
        mContext.registerReceiver(mNetworkStatusReceiver, filter, Manifest.permission.ACCESS_NETWORK_STATE, null);
    }

    @Override
    public boolean isNetworkAvailable() {
        final NetworkInfo activeNetworkInfo = mConnectivityManager.getActiveNetworkInfo();
        // A null active network counts as unavailable rather than as an error.
        return activeNetworkInfo != null && activeNetworkInfo.isConnected();
    }

    @Override
    public boolean isConnectedToWiFi() {
        final NetworkInfo wifiNetworkInfo = mConnectivityManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
        // Checks the Wi-Fi network on its own, apart from the active network, so this can be true
        // while another network is the default.
        return wifiNetworkInfo != null && wifiNetworkInfo.isConnected();
    }

    @Override
    public boolean isOnlyConnectedToMeteredNetwork() {
        return mConnectivityManager.isActiveNetworkMetered();
    }

    @Override
    public void registerListener(final NetworkStatusListener networkStatusListener) {
        if (networkStatusListener == null) {
            LogUtils.warn(this, "Cannot register null listener.");
        } else {
            mListeners.add(networkStatusListener);
        }
    }

    @Override
    public void deregisterListener(final NetworkStatusListener networkStatusListener) {
        if (networkStatusListener == null) {
            LogUtils.warn(this, "Cannot de-register null listener.");
        } else {
            mListeners.remove(networkStatusListener);
        }
    }

    void notifyListeners() {
            // Listeners are not called here; the set is read when the executor runs the task, so a
            // listener removed before then is skipped.
            mThrottledExecutor.queueTask(new Runnable() {
                @Override
                public void run() {
                    LogUtils.info(NetworkManagerImpl.class, "Notifying clients of a network status change.");
                    for (final NetworkStatusListener currentListener : mListeners) {
                        currentListener.onNetworkStatusChanged();
                    }
                }
            });
    }
}
