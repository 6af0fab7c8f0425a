package com.amazon.pinochle.deviceagent.settings;

import android.app.IntentService;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;

import com.amazon.pinochle.deviceagent.utils.LogUtils;

/**
 * <p>An IntentService to process cards enabled status broadcast intents.
 * </p><p>If the provided enabled status is true, this service is responsible for
 * enabling the Settings. If the provided enabled status is false, the settings must be hidden.
 * </p>
 */
public class CardsEnabledService extends IntentService {

    /**
     * Extra key shared with CardsEnabledBroadcastReceiver.
     */
    protected static final String EXTRA_KEY_CARDS_ENABLED_STATUS = "cardsEnabledStatus";

    /**
     * Default constructor used by Android system.
     */
    public CardsEnabledService() {
        // The name is used for the IntentService worker thread.
        super(CardsEnabledService.class.getSimpleName());
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void onHandleIntent(final Intent intent) {
        LogUtils.info(this, "Received intent to process cards enabled status update.");
        // A missing extra reads as false, which disables the settings activity.
        final boolean cardsEnabled = intent.getBooleanExtra(EXTRA_KEY_CARDS_ENABLED_STATUS, false);
        enableOrDisableSettings(cardsEnabled);
    }

    /**
     * Enabled or disable the settings depending on the value of cardsEnabled. If cardsEnabled is true,
     * enable the settings; otherwise, disable them.
     *
     * @param cardsEnabled enabled status of cards
     */
    void enableOrDisableSettings(final boolean cardsEnabled) {
        // On the "duke" product, the enabled state of SettingsActivity is never changed here,
        // whatever the flag.
        if (!"duke".equalsIgnoreCase(Build.PRODUCT)) {
            if (!cardsEnabled) {
                LogUtils.info(this, "Cards are not enabled. Disabling settings.");
                // Flags of 0, without DONT_KILL_APP, let the system stop this app's process when
                // the component state changes.
                getPackageManager().setComponentEnabledSetting(
                        new ComponentName(getApplicationContext(),
                                SettingsActivity.class),
                        PackageManager.COMPONENT_ENABLED_STATE_DISABLED, 0);
            } else if (cardsEnabled) {
                LogUtils.info(this, "Cards are enabled. Enabling settings.");
                getPackageManager().setComponentEnabledSetting(
                        new ComponentName(getApplicationContext(),
                                SettingsActivity.class),
                        PackageManager.COMPONENT_ENABLED_STATE_ENABLED, 0);
            }
        }
    }
}
