package com.amazon.pinochle.deviceagent.capability;

import android.content.Context;
import android.content.Intent;

/**
 * This class represents an active capability on a given device.
 * An active capability may also have user setting which can be used to disable the capability.
 */
public abstract class ActiveDeviceCapability {
    final String mDisplayName;
    final Context mContext;

    /**
     * Kept for subclasses, which query system state through it on each call, for example whether
     * location services are on.
     */
    public ActiveDeviceCapability(Context context, String displayName) {
        mContext = context;
        mDisplayName = displayName;
    }

    /**
     * Text shown to users; the manager fills it from a string resource.
     */
    public String getDisplayName() {
        return mDisplayName;
    }

    /**
     * Determine whether the capability is enabled or not.
     * @return true, if the capability is enabled. false, otherwise.
     */
    public abstract boolean isEnabled();

    /**
     * Create an intent for viewing the settings screen of this capability.
     * @return an intent to view the settings for the capability.
     */
    public abstract Intent getSettingsScreenIntent();
}
