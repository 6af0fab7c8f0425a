package com.amazon.pinochle.deviceagent.session;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.amazon.pinochle.deviceagent.utils.LogUtils;

/**
 * {@link BroadcastReceiver} for receiving notification of account change. This class will notify {@link AccountChangeService} to complete the
 * operation in background.
 */
public class AccountChangeReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(final Context context, final Intent intent) {
        LogUtils.info(this, "Received account changed notification. Action=" + (intent == null ? "null" : intent.getAction()));
        // The work is handed to AccountChangeService so onReceive returns quickly. Only the
        // arrival of the broadcast matters; its contents are not passed on.
        context.startService(new Intent(context, AccountChangeService.class));
    }
}
