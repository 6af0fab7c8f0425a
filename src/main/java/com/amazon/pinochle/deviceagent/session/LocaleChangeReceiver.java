package com.amazon.pinochle.deviceagent.session;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.amazon.pinochle.deviceagent.utils.LogUtils;

/**
 * {@link BroadcastReceiver} for receiving locale change notification.
 */
public class LocaleChangeReceiver extends BroadcastReceiver {
    private final LocaleManager mLocaleManager;

    /**
     * Creates an instance.
     */
    public LocaleChangeReceiver() {
        // Unlike AirplaneModeManager, LocaleManager creates its instance on first use, so this
        // constructor needs no prior init.
        this(LocaleManager.getSingletonInstance());
    }

    /**
     * Creates an instance.
     *
     * @param localeManager
     *            Locale Manager of Agent
     */
    LocaleChangeReceiver(final LocaleManager localeManager) {
        mLocaleManager = localeManager;
    }

    @Override
    public void onReceive(final Context context, final Intent intent) {
        LogUtils.info(this, "Received a locale changed notification.");
        // The intent is not read. Listeners receive the default locale as read at notification
        // time.
        mLocaleManager.notifyListeners();
    }
}
