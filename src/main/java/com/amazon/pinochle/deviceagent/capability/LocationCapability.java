/*
 * Location feature that the user can switch off: it reports on or off from
 * CustomerLocationManager's location-services check and opens the system location-source settings
 * screen.
 */
package com.amazon.pinochle.deviceagent.capability;

import android.content.Context;
import android.content.Intent;
import android.provider.Settings;

import com.amazon.pinochle.deviceagent.location.CustomerLocationManager;

public final class LocationCapability extends ActiveDeviceCapability {

    public LocationCapability(Context context, String displayName) {
        super(context, displayName);
    }

    @Override
    public boolean isEnabled() {
        // The check runs on every call and is not cached, so a change the user makes is seen at
        // once.
        return CustomerLocationManager.areLocationServicesEnabled(mContext);
    }

    @Override
    public Intent getSettingsScreenIntent() {
        return new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
    }
}
