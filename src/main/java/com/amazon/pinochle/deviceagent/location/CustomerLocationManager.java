package com.amazon.pinochle.deviceagent.location;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Handler;

import com.amazon.pinochle.deviceagent.session.RemoteSettingsManager;
import com.amazon.pinochle.deviceagent.utils.LogUtils;

import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

/**
 * CustomerLocationManager manages the customer's (a.k.a. "user's") location.
 */
public abstract class CustomerLocationManager {

    /**
     * The CustomerLocationManager singleton instance.
     */
    private static CustomerLocationManager sInstance;

    /**
     * A {@link Set} containing all the registered {@link CustomerLocationListener}s.
     * <p>
     *     When storing or accessing the {@link CustomerLocationListener}s this lock should be obtained.<br/>
     *     When iterating across the {@link CustomerLocationListener}s a defensive copy should be made so as
     *     to not cause anomalies by concurrent modifications.
     * </p>
     */
    private final Set<CustomerLocationListener> mLocationListeners;

    /**
     * Constructor.
     */
    CustomerLocationManager() {
        // Listeners are kept by equals/hashCode, so registering the same listener twice leaves one
        // entry, and it is notified once per event.
        mLocationListeners = new HashSet<>();
    }

    /**
     * Sets the instance, used for test.
     * @param newInstance - the new instance to set
     * @return this old instance
     */
    static CustomerLocationManager setInstance(CustomerLocationManager newInstance) {
        // Passing null lets the next init() build a fresh CustomerLocationManagerImpl; the
        // returned instance lets the caller put the previous singleton back.
        CustomerLocationManager oldInstance = sInstance;
        sInstance = newInstance;
        return oldInstance;
    }

    /**
     * Determines if location services are enabled on this device.
     *
     * @param appContext - The app context.
     * @return True if location services are enabled, false otherwise.
     */
    public static boolean areLocationServicesEnabled(Context appContext) {
        // Only the GPS and network providers count; the passive provider alone never makes this
        // true. A missing LocationManager is reported as disabled rather than thrown.
        boolean areLocationServicesEnabled = false;
        LocationManager fpLocationManager = (LocationManager) appContext.getSystemService(Context.LOCATION_SERVICE);
        if (fpLocationManager == null) {
            LogUtils.warn(CustomerLocationManager.class,
                "Failed to retrieve a valid LocationManager to check location services status.");
        } else {
            boolean isGps = fpLocationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
            boolean isNetwork = fpLocationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
            if (isGps || isNetwork) {
                areLocationServicesEnabled = true;
            }
        }
        return areLocationServicesEnabled;
    }

    /**
     * Initializes the CustomerLocationManager singleton. This method is threadsafe and can be called from
     * multiple threads without concern for locking. Duplicate calls will be ignored.
     *
     * @param applicationContext The application context.
     * @param looper             Handler whose looper receives location updates.
     * @param minimumTime        Minimum time interval between location updates, in milliseconds.
     * @param minimumDistance    Minimum distance between location updates, in meters.
     * @return The initialized singleton instance of CustomerLocationManager.
     */
    public static synchronized CustomerLocationManager init(Context applicationContext,
                                                            Handler looper,
                                                            long minimumTime, float minimumDistance) {
        // Later calls return the first instance and ignore their arguments, so new timing or
        // distance values must go through updateConfiguration.
        if (sInstance == null) {
            sInstance = new CustomerLocationManagerImpl(applicationContext,
                    looper,
                    minimumTime, minimumDistance);
        }
        return sInstance;
    }

    /**
     * Retrieves the CustomerLocationManager singleton instance. This method is threadsafe and can be called
     * from multiple threads without concern for locking.
     *
     * @return The CustomerLocationManager singleton instance.
     * @throws IllegalStateException If invoked without first calling {@link #init(android.content.Context, android.os.Handler, long, float)}.
     */
    public static synchronized CustomerLocationManager getInstance() {
        if (sInstance == null) {
            throw new IllegalStateException("CustomerLocationManager has not yet been initialized.");
        }

        return sInstance;
    }

    /**
     * Registers a {@link CustomerLocationListener}, which will be notified any time a new location
     * update is available.
     *
     * @param listener The {@link CustomerLocationListener} to register.
     */
    public void registerListener(CustomerLocationListener listener) {
        // Locks on the set itself, the same monitor getLocationListeners holds while it copies.
        synchronized (mLocationListeners) {
            mLocationListeners.add(listener);
        }
    }

    /**
     * De-registers a {@link CustomerLocationListener}, which will then not receive any future location updates.
     *
     * @param listener The {@link CustomerLocationListener} to de-register. If the {@link CustomerLocationListener}
     *                 has not been registered, this will be a no-op.
     */
    public void deregisterListener(CustomerLocationListener listener) {
        synchronized (mLocationListeners) {
            mLocationListeners.remove(listener);
        }
    }

    /**
     * Retrieves all of the registered {@link CustomerLocationListener}s managed by this {@link CustomerLocationManager}.
     * <p>
     *     The returned {@link Collection} is unmodifiable. Attempts to change the contents of the {@link Collection}
     *     will result in an {@link UnsupportedOperationException} being thrown.
     * </p>
     * @return Unmodifiable {@link Collection} of {@link CustomerLocationListener}s. Safe for concurrent iteration.
     */
    Collection<CustomerLocationListener> getLocationListeners() {
        // Copying under the lock and iterating outside it lets a listener register or deregister
        // from its own callback without a ConcurrentModificationException. A listener removed
        // after the copy may still get one last call.
        Set<CustomerLocationListener> tmpSet = new HashSet<CustomerLocationListener>();
        synchronized (mLocationListeners) {
            tmpSet.addAll(mLocationListeners);
        }

        return Collections.unmodifiableSet(tmpSet);
    }

    /**
     * Notifies all CustomerLocationListeners that the availability of location services may have changed.
     */
    void notifyOfLocationServicesAvailabilityChanged() {
        // Runs on whichever thread reported the provider change, and listeners are called without
        // the set's lock held.
        for (CustomerLocationListener listener : getLocationListeners()) {
            listener.onLocationServicesAvailabilityChanged();
        }
    }

    /**
     * Retrieves the last cached location.
     *
     * @return The last cached location or {@code null} if no locations have been returned from
     * Android's {@link LocationManager} yet.
     */
    public abstract Location getLocation();

    /**
     * Requests a location update. Any update will be received by passing a new {@link CustomerLocationListener}
     * to {{@link #registerListener(CustomerLocationListener)}}.
     */
    public abstract void requestLocationUpdate();

    /**
     * Updates the CustomerLocationService's configuration, adjusting how often location updates are sought.
     *
     * @param remoteSettingsManager Instance of {@link RemoteSettingsManager} used to configure this {@link CustomerLocationManager}.
     */
    public abstract void updateConfiguration(RemoteSettingsManager remoteSettingsManager);
}
