package com.amazon.pinochle.deviceagent.location;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.amazon.pinochle.deviceagent.utils.LogUtils;

/**
 * CustomerLocationDebugReceiver is meant for simulating location changes during development.
 * It is currently disabled and only logs an error when it receives a broadcast.
 */
public class CustomerLocationDebugReceiver extends BroadcastReceiver {
    public CustomerLocationDebugReceiver() {
    }

    private static final boolean ENABLED = false;

    private static final String LATITUDE_KEY = "latitude";
    private static final String LONGITUDE_KEY = "longitude";

    @Override
    public void onReceive(Context context, Intent intent) {
        // Every broadcast ends here whatever its action or extras; nothing is read from the intent
        // and no location is passed to CustomerLocationManager.
        LogUtils.error(this, "Cannot debug location changes. CustomerLocationDebugReceiver is disabled.");
    }
}
