/*
 * Relays a cards-enabled broadcast to CardsEnabledService by copying its boolean extra into an
 * explicit service intent, so the service, not the receiver, enables or disables the settings
 * component.
 */
package com.amazon.pinochle.deviceagent.settings;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.amazon.pinochle.deviceagent.utils.LogUtils;

/**
 * Receiver to receive broadcast intents regarding the cards enabled status. This information
 * is used to determine whether the settings should be hidden.
 */
public class CardsEnabledBroadcastReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(final Context context, final Intent intent) {
        LogUtils.info(this, "Received broadcast regarding cards enabled status.");
        // A null context or intent, or a missing status extra, only logs a warning and starts no
        // service.
        if (context == null || intent == null) {
            LogUtils.warn(this, "Cannot process with null context or null intent.");
        } else if (!intent.hasExtra(CardsEnabledService.EXTRA_KEY_CARDS_ENABLED_STATUS)) {
            LogUtils.warn(this, "No enabled status found in broadcast.");
        } else {
            // The false default is never reached here, since hasExtra was checked just above.
            final boolean cardsEnabled = intent.getBooleanExtra(CardsEnabledService.EXTRA_KEY_CARDS_ENABLED_STATUS, false);

            final Intent serviceIntent = new Intent(context, CardsEnabledService.class);
            serviceIntent.putExtra(CardsEnabledService.EXTRA_KEY_CARDS_ENABLED_STATUS, cardsEnabled);
            context.startService(serviceIntent);
        }
    }
}
