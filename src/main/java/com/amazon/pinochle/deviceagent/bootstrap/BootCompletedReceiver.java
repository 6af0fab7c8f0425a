package com.amazon.pinochle.deviceagent.bootstrap;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.amazon.pinochle.deviceagent.utils.LogUtils;

/**
 * {@link BroadcastReceiver} that starts the {@link BootCompletedService} on listening to the
 * {@link Intent#ACTION_BOOT_COMPLETED} action.
 */
public class BootCompletedReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        LogUtils.info(this, "Received boot completed notification.");
        // Hands the work to an IntentService so it runs off the main thread, not inside this short
        // onReceive.
        context.startService(new Intent(context, BootCompletedService.class));
    }
}
