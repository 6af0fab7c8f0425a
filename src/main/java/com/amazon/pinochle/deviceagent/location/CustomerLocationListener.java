package com.amazon.pinochle.deviceagent.location;

import android.location.Location;

/**
 * Callers iterate a copy of the listener set, so an implementation may register or deregister
 * itself from inside a callback.
 */
public interface CustomerLocationListener {

    /**
     * Callback invoked when receiving a new location update.
     * @param newLocation New location update.
     */
    void onLocationChanged(Location newLocation);

    /**
     * Callback invoked when a location provider has been enabled or disabled, i.e. the result of
     * {@link CustomerLocationManager#areLocationServicesEnabled(Context)} may have changed.
     */
    void onLocationServicesAvailabilityChanged();
}
