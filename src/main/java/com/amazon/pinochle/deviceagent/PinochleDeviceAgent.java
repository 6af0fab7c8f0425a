/*
 * A bound service that hands the shared PinochleBinder only to clients binding with the
 * CLIENT_BIND action; any other action gets null, so the bind yields no interface. Start requests
 * are sticky, and the lifecycle callbacks only log.
 */
package com.amazon.pinochle.deviceagent;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import com.amazon.pinochle.deviceagent.utils.LogUtils;

/**
 * The Pinochle Device Agent service hands out the {@link PinochleBinder} to clients binding with the client bind action.
 */
public class PinochleDeviceAgent extends Service {
    @Override
    public int onStartCommand(final Intent intent, final int flags, final int startId) {
        super.onStartCommand(intent, flags, startId);
        LogUtils.info(this, "onStartCommand() invoked.");
        // START_STICKY asks the system to recreate the service after it has been killed.
        return START_STICKY;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        LogUtils.info(this, "onDestroy() invoked.");
    }

    @Override
    public IBinder onBind(final Intent intent) {
        // A null Intent here would throw NullPointerException before the action check runs.
        return "com.amazon.pinochle.api.CLIENT_BIND".equals(intent.getAction()) ? PinochleBinder.getInstance(getApplicationContext()) : null;
    }
}
