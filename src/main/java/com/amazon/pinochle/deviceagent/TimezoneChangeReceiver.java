/*
 * Forwards every broadcast it receives to the shared card producer manager's timezone-change
 * handler, without reading the context or the intent.
 */
package com.amazon.pinochle.deviceagent;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.amazon.pinochle.deviceagent.producers.CardProducerManager;

/**
 * Receiver for the timezone change broadcast action.
 */
public class TimezoneChangeReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        // The intent's action is not checked here, so which broadcasts arrive depends only on how
        // this receiver is registered.
        CardProducerManager.getInstance().onTimezoneChanged();
    }
}
