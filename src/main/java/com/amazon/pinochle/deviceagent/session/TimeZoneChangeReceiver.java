/*
 * Broadcast receiver that, for any intent delivered to it, logs the event and has the shared
 * TimeZoneManager notify its listeners with the current default zone; the intent's action is not
 * checked.
 */
package com.amazon.pinochle.deviceagent.session;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.amazon.pinochle.deviceagent.utils.LogUtils;

public class TimeZoneChangeReceiver extends BroadcastReceiver {

    private final TimeZoneManager mTimeZoneManager;

    public TimeZoneChangeReceiver() {
        // getSingletonInstance creates the manager if needed, so this receiver reaches the
        // listeners registered on the shared instance.
        mTimeZoneManager = TimeZoneManager.getSingletonInstance();
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        LogUtils.info(this, "Received a timezone changed notification.");
        mTimeZoneManager.notifyListeners();
    }
}
