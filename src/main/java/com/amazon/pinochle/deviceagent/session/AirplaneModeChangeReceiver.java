package com.amazon.pinochle.deviceagent.session;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.amazon.pinochle.deviceagent.utils.LogUtils;

/**
 * {@link BroadcastReceiver} for receiving notification of airplane mode change.
 */
public class AirplaneModeChangeReceiver extends BroadcastReceiver {
    private final AirplaneModeManager mAirplaneModeManager;

    /**
     * Creates an instance.
     */
    public AirplaneModeChangeReceiver() {
        // The manager is looked up when a broadcast arrives: a host may create manifest receivers
        // before the Application has run AirplaneModeManager.init.
        mAirplaneModeManager = null;
    }

    /**
     * Creates an instance.
     *
     * @param airplaneModeManager
     *            instance of {@link AirplaneModeManager} to be passed.
     */
    public AirplaneModeChangeReceiver(final AirplaneModeManager airplaneModeManager) {
        mAirplaneModeManager = airplaneModeManager;
    }

    @Override
    public void onReceive(final Context context, final Intent intent) {
        LogUtils.info(this, "Received notification of a change to the state of airplane mode");
        // The intent is not read. Listeners get the state re-read from Settings.
        (mAirplaneModeManager != null ? mAirplaneModeManager : AirplaneModeManager.getSingletonInstance())
                .notifyListeners();
    }
}
