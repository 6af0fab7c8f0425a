package com.amazon.pinochle.deviceagent.location;

import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;

import com.amazon.pinochle.deviceagent.session.AirplaneModeChangeListener;
import com.amazon.pinochle.deviceagent.session.AirplaneModeManager;
import com.amazon.pinochle.deviceagent.session.RemoteSettingsManager;
import com.amazon.pinochle.deviceagent.utils.LogUtils;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.atomic.AtomicReference;

/**
 * Manages the customer's (may also be referred to as user) location and allows other components to access location information.
 * This class is thread-safe and can be accessed from multiple threads without concern for locking.
 */
final class CustomerLocationManagerImpl extends CustomerLocationManager implements AirplaneModeChangeListener {

    /**
     * Cached location (avoid potentially expensive calls into Android's location manager).
     */
    private final AtomicReference<Location> mCachedLocation;

    private final LocationManager mLocationManager;

    /**
     * For location updates.
     */
    private final Handler mLocationHandler;

    /**
     * Minimum distance change required to update the cached location. Set as {@code volatile} to ensure any cached values are never used.
     */
    private volatile float mMinUpdateDistance;

    /**
     * List of providers, sorted by descending accuracy.
     */
    private final String[] mProvidersByDescendingAccuracy;

    private final LocationDAO mLocationDAO;

    /**
     * Map of providerType to LocationListener.
     */
    private final Map<String, LocationListener> mProviderToListener;


    CustomerLocationManagerImpl(Context applicationContext, Handler looper,
                                long minimumTime, float minimumDistance) {
        this(applicationContext, looper, minimumTime, minimumDistance,
             (LocationManager) applicationContext.getSystemService(Context.LOCATION_SERVICE),
             LocationDAO.getSingletonInstance(applicationContext), getLocationProviders());
    }

    /**
     * providersByDescendingAccuracy must hold at least one provider, because index 0 seeds the
     * cache below.
     */
    CustomerLocationManagerImpl(Context applicationContext, Handler looper,
                                long minimumTime, float minimumDistance, LocationManager locationManager,
                                LocationDAO locationDAO, String... providersByDescendingAccuracy) {

        mLocationManager = locationManager;

        mLocationHandler = looper;
        mMinUpdateDistance = minimumDistance;
        mProvidersByDescendingAccuracy = providersByDescendingAccuracy;
        mCachedLocation = new AtomicReference<Location>();
        mLocationDAO = locationDAO;
        mProviderToListener = new HashMap<String, LocationListener>();
        // One LocationListenerImpl per provider is requested before the cache is seeded, so an
        // update can reach setLocation on the handler's looper at any point after this call.
        updateListeners(minimumTime, minimumDistance);

        // Set the last known location on instantiation, so that we don't have to wait for a new location update to be received.
        // An update that has already arrived is kept.
        mCachedLocation.compareAndSet(null, mLocationManager.getLastKnownLocation(mProvidersByDescendingAccuracy[0]));

        // Registered last, so airplane-mode callbacks can only reach an instance whose fields are
        // all assigned.
        AirplaneModeManager airplaneModeManager = AirplaneModeManager.getSingletonInstance();
        airplaneModeManager.registerListener(this);
    }


    @Override
    public Location getLocation() {
        // With an empty cache, each provider's last known fix is tried in order. The result is not
        // stored, so every call repeats the lookup until setLocation caches something. Returns
        // null if no provider has a fix.
        Location cachedLocation = mCachedLocation.get();
        if (cachedLocation == null) {
            for (String provider : mProvidersByDescendingAccuracy) {
                Location validProviderLocation = mLocationManager.getLastKnownLocation(provider);
                if (validProviderLocation != null) {
                    cachedLocation = validProviderLocation;
                    break;
                }
            }
        }
        return cachedLocation;
    }

    @Override
    public void updateConfiguration(RemoteSettingsManager remoteSettingsManager) {
        if (remoteSettingsManager == null) {
            LogUtils.warn(this, "Cannot update configuration with null remote settings manager.");
            return;
        }
        // The distance arrives as a long and is widened to float. Both values replace the ones
        // given at construction.
        long locationUpdateTimeInterval = remoteSettingsManager.getLocationManagerMinimumTimeInterval();
        long locationUpdateDistance = remoteSettingsManager.getLocationManagerMinimumDistance();
        updateListeners(locationUpdateTimeInterval, locationUpdateDistance);
    }

    @Override
    public void requestLocationUpdate() {
        LogUtils.debug(this, "Requesting a new location update.");

        // Keys are copied under the lock so updateListeners can rebuild the map concurrently. The
        // one-shot listeners made here are never put in the map, so updateListeners never removes
        // them.
        Set<String> clonedCollection = new HashSet<String>();
        synchronized (mProviderToListener) {
            clonedCollection.addAll(mProviderToListener.keySet());
        }

        for (String key : clonedCollection) {
            LocationListener listener = new LocationListenerImpl(this, key);
            mLocationManager.requestSingleUpdate(key, listener, mLocationHandler.getLooper());
        }
    }

    /**
     * The whole map is rebuilt under its lock. Every old listener is unregistered before new ones
     * are requested, so each provider has at most one periodic listener from this class. The
     * passive provider ignores the given values.
     */
    private void updateListeners(long minimumTime, float minimumDistance) {
        synchronized (mProviderToListener) {
            LogUtils.warn(this, "Updating location listeners with minUpdateTime [" + minimumTime +
                    "] and minUpdateDistance [" + minimumDistance + "].");

            for (LocationListener value : mProviderToListener.values()) {
                mLocationManager.removeUpdates(value);
            }

            mProviderToListener.clear();

            for (String provider : mProvidersByDescendingAccuracy) {
                LocationListener listener = new LocationListenerImpl(this, provider);
                mProviderToListener.put(provider, listener);

                if (LocationManager.PASSIVE_PROVIDER.equals(provider)) {
                    // We want location updates as frequently as possible if we are going to use the PASSIVE_PROVIDER
                    mLocationManager.requestLocationUpdates(provider, 0, 50, listener,
                            mLocationHandler.getLooper());
                } else {
                    mLocationManager.requestLocationUpdates(provider, minimumTime, minimumDistance, listener,
                            mLocationHandler.getLooper());
                }
            }

            // Written after the new requests, so setLocation's threshold matches the listeners now
            // registered. It is volatile because setLocation reads it under a different lock.
            mMinUpdateDistance = minimumDistance;
        }
    }

    /**
     * Set the newly-received location to be our cached location, if it is the first location or differs
     * significantly from the cached one.
     *
     * @param newLocation Newly-received location.
     */
    synchronized void setLocation(Location newLocation) {
        // Synchronized on this instance, so compare, cache, persist and notify run as one step per
        // update. Listeners are called while this lock is held.
        if (newLocation == null) {
            LogUtils.warn(this, "Received a null new location in setLocation(). Taking no action.");
            return;
        }

        Location currentLocation = mCachedLocation.get();
        boolean firstUpdate = currentLocation == null;

        // When the new location is more accurate, add both accuracies to the distance so that improved fixes are accepted.
        float accuratenessBuffer = 0f;
        // Example: cached accuracy 30 m, new accuracy 10 m, distance 5 m, threshold 20 m. The
        // buffer is 40, and 5 + 40 = 45 > 20, so the fix is accepted. A fix that is equally or
        // less accurate gets no buffer.
        if (currentLocation != null && currentLocation.hasAccuracy() && newLocation.hasAccuracy() && newLocation.getAccuracy() < currentLocation.getAccuracy()) {
            accuratenessBuffer = newLocation.getAccuracy() + currentLocation.getAccuracy();
        }

        boolean isBigMovement = false;
        // The test is strictly greater: a move exactly equal to mMinUpdateDistance is ignored. On
        // the first update this stays false, and firstUpdate alone accepts the fix.
        if ((currentLocation != null) && (newLocation.distanceTo(currentLocation) + accuratenessBuffer > mMinUpdateDistance)) {
            isBigMovement = true;
        }

        if (firstUpdate || isBigMovement) {
            LogUtils.warn(this, "Updated cached location [" + LogUtils.suppressPii(newLocation) + "].");
            mCachedLocation.set(newLocation);
            // Persisted before listeners are told, so a listener that reads LocationDAO history
            // already sees this fix.
            mLocationDAO.insertLocation(newLocation);

            for (CustomerLocationListener listener : getLocationListeners()) {
                listener.onLocationChanged(newLocation);
            }
        } else {
            LogUtils
                    .warn(this, "Received a new location but did not update cached location. "
                            + "Cached location = " + LogUtils.suppressPii(currentLocation) + "; "
                            + "Received location = " + LogUtils.suppressPii(newLocation) + ".");
        }
    }

    @Override
    public void onAirplaneModeChange(boolean newAirplaneModeState) {
        // If airplane mode is off, ask for an update so that listeners are notified ASAP
        if (!newAirplaneModeState) {
            // Turning airplane mode on requests nothing; the periodic listeners stay registered
            // either way.
            requestLocationUpdate();
        }
    }

    /**
     * Gets the appropriate location providers based on the product type and build type of this device.
     *
     * @return an array of providers supported by the product
     */
    private static String[] getLocationProviders() {
        return getLocationProviders(Build.PRODUCT, LogUtils.isEngBuild(), LogUtils.isReleaseDebugBuild());
    }

    /**
     * Determines the location providers to use for the given product and build type.
     *
     * @param product        Build.PRODUCT
     * @param isEngBuild     Whether or not this is an eng build.
     * @param isUserDebugBuild Whether or not this is a user debug build.
     * @return An array of {@link LocationManager#PASSIVE_PROVIDER} and possibly {@link LocationManager#NETWORK_PROVIDER}.
     */
    static String[] getLocationProviders(String product, boolean isEngBuild, boolean isUserDebugBuild) {
        // PASSIVE_PROVIDER is first in every result, so the constructor seeds the cache from the
        // passive provider. A null product falls through to the build-type checks.
        if ("duke".equalsIgnoreCase(product)) {
            return new String[] {
                    LocationManager.PASSIVE_PROVIDER,
                    LocationManager.NETWORK_PROVIDER };
        } else {
            // On eng and user debug builds, use passive and network location providers.
            if (isEngBuild || isUserDebugBuild) {
                return new String[] {
                        LocationManager.PASSIVE_PROVIDER,
                        LocationManager.NETWORK_PROVIDER };

            }
            return new String[] { LocationManager.PASSIVE_PROVIDER };
        }
    }


    /**
     * Set the cached location to the passed in value, this is only used in test.
     * @param testLocation the location to cache
     */
    void test_setCachedLocation(Location testLocation) {
        mCachedLocation.set(testLocation);
    }



    /**
     * A {@link LocationListener} that notifies the {@link CustomerLocationManager} whenever a new
     * location is available.
     */
    private static final class LocationListenerImpl implements LocationListener {

        private final CustomerLocationManagerImpl mCustomerLocationManager;
        private final String mProviderType;

        /**
         * The constructor.
         *
         * @param customerLocationManager - The customer's location manager to notify when location changes.
         * @param providerType - The provider this listener is registered for.
         */
        private LocationListenerImpl(CustomerLocationManagerImpl customerLocationManager,
                                     final String providerType) {
            mCustomerLocationManager = customerLocationManager;
            mProviderType = providerType;
        }

        @Override
        public void onLocationChanged(Location location) {
            LogUtils.info(this, "Received a new location [" + LogUtils.suppressPii(location) + "] "
                    + "for provider type " + mProviderType + ".");
            // Runs on the handler's looper. The null check and the distance threshold are applied
            // in setLocation.
            mCustomerLocationManager.setLocation(location);
        }

        @Override
        public void onStatusChanged(String provider, int status, Bundle extras) {

        }

        @Override
        public void onProviderEnabled(String provider) {
            LogUtils.debug(this, "Provider [" + provider + "] enabled.");
            // Enabling or disabling a provider only signals that areLocationServicesEnabled may
            // differ; listeners re-check it rather than being given a new state.
            mCustomerLocationManager.notifyOfLocationServicesAvailabilityChanged();
        }

        @Override
        public void onProviderDisabled(String provider) {
            LogUtils.debug(this, "Provider [" + provider + "] disabled.");
            mCustomerLocationManager.notifyOfLocationServicesAvailabilityChanged();
        }
    }
}
