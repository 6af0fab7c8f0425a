package com.amazon.pinochle.deviceagent.session;

/**
 * Callback used to receive notifications when airplane mode is enabled or disabled.
 */
public interface AirplaneModeChangeListener {
    /**
     * Called when the device moves into or out of airplane mode.
     *
     * @param airplaneModeEnabled
     *            whether airplane mode is enabled or not.
     */
    void onAirplaneModeChange(final boolean airplaneModeEnabled);
}
