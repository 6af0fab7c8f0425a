package com.amazon.weather.util;

import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;

import com.amazon.weather.WeatherManager;
import com.amazon.weather.location.WeatherLocation;

import java.io.IOException;
import java.util.Locale;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArraySet;
import java.util.concurrent.TimeUnit;

/**
 * Class that listens for location updates from the Android location providers and then retrieves weather location
 * information based on those coordinates.
 */
public class LocationBasedServicesUtil {

    /** Logging tag. */
    private static final String TAG = LocationBasedServicesUtil.class.getSimpleName();

    /** The minimum time between location updates. */
    private static final long MIN_UPDATE_TIME_MILLISECONDS = TimeUnit.MILLISECONDS.convert(5L, TimeUnit.MINUTES);

    /** The minimum distance between location updates. This is in meters. */
    private static final float MIN_UPDATE_DISTANCE_METERS = 1000;

    private static LocationBasedServicesUtil sInstance;

    private final Context mContext;
    private final LocationManager mLocationManager;
    private final AndroidLocationListener mGpsListener;
    private final AndroidLocationListener mNetworkListener;
    private final AndroidLocationListener mPassiveListener;

    private final Set<CurrentLocationListener> mListeners;
    private boolean mActive;

    /**
     * The constructor for use by the singleton.
     * @param context the context. If possible, this should be the application context.
     */
    private LocationBasedServicesUtil(Context context) {
        // The application context is kept because this singleton lives for the process and must
        // not hold an activity.
        mContext = context.getApplicationContext();
        mLocationManager = (LocationManager) mContext.getSystemService(Context.LOCATION_SERVICE);
        mGpsListener = new AndroidLocationListener(LocationManager.GPS_PROVIDER);
        mNetworkListener = new AndroidLocationListener(LocationManager.NETWORK_PROVIDER);
        mPassiveListener = new AndroidLocationListener(LocationManager.PASSIVE_PROVIDER);

        mListeners = new CopyOnWriteArraySet<>();
    }

    /**
     * Get the singleton instance of this class.
     *
     * @param context the context.
     * @return the singleton instance of this class.
     */
    public static synchronized LocationBasedServicesUtil getInstance(Context context) {
        // Only the first caller's context is used. Later contexts are ignored until reset.
        if (sInstance == null) {
            sInstance = new LocationBasedServicesUtil(context);
        }
        return sInstance;
    }

    /**
     * Set the singleton instance of this class.
     *
     * @param lbsUtil the instance.
     */
    public static void setInstance(LocationBasedServicesUtil lbsUtil) {
        sInstance = lbsUtil;
    }

    /**
     * Resets the singleton instance of this class.
     */
    public static void reset() {
        // The previous instance is not stopped here. Call stopListening on it first if its
        // providers are registered.
        sInstance = null;
    }

    /**
     * Start listening to location updates from the location providers if any listeners are registered. If current
     * location information is available, the registered listeners are notified with the current location.
     */
    public synchronized void startListening() {
        // Providers are registered only when someone is listening. mActive is still set, so a
        // later addLocationChangeListener starts them.
        if (!mListeners.isEmpty()) {
            mGpsListener.startListening();
            mNetworkListener.startListening();
            mPassiveListener.startListening();
        }
        mActive = true;
    }

    /**
     * Stops listening for location updates. If not listening, this method is a noop.
     */
    public synchronized void stopListening() {
        // Each stop also clears that provider's cached fix, so handleLocationUpdate cannot pick a
        // stale location after a restart.
        mGpsListener.stopListening();
        mNetworkListener.stopListening();
        mPassiveListener.stopListening();

        mActive = false;
    }

    /**
     * Whether or not location services is available. Not that is does not guarantee location information will be
     * available, just that the gps or network provider is enabled.
     * @return true if any location services gps or network is available.
     */
    public boolean isAvailable() {
        // The passive provider is left out because it produces no fixes of its own.
        return mGpsListener.isAvailable() || mNetworkListener.isAvailable();
    }

    /**
     * Called whenever a location provider has a location update. This method gets the location data and creates a
     * {@link UpdateGpsLocationTask} to asynchronously update the current weather location and data.
     */
    private void handleLocationUpdate() {
        // Choose the "best" location available.
        Location gpsLocation = mGpsListener.getLocation();
        Location networkLocation = mNetworkListener.getLocation();
        Location location;

        // The newer fix by timestamp wins, not the more accurate one. With equal times, for
        // example both 1000, the network fix is used. A passive update only triggers this
        // comparison and is never chosen itself.
        if (gpsLocation != null && networkLocation != null) {
            if (gpsLocation.getTime() > networkLocation.getTime()) {
                location = gpsLocation;
            } else {
                location = networkLocation;
            }
        } else if (gpsLocation != null) {
            location = gpsLocation;
        } else if (networkLocation != null) {
            location = networkLocation;
        } else {
            // Neither GPS nor network has a fix yet, so no lookup is started.
            return;
        }

       UpdateGpsLocationTask getLocationTask = new UpdateGpsLocationTask();
       // The thread pool executor lets lookups run concurrently. Completion order, and so listener
       // notification order, need not match update order.
       getLocationTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, location);
    }

    /**
     * Add a location listener. If no listeners are registered and {@link #startListening()} is called, no gps
     * updates will occur, so no listeners will be notified. Only unique listeners can be added. Weak references
     * are <b>not</b> used, so be sure to remove listeners when no longer needed or memory leaks can occur.
     * @param listener the listener to add.
     */
    public synchronized void addLocationChangeListener(CurrentLocationListener listener) {
        // Set.add returns false for a duplicate, so re-adding does not re-register. Only GPS and
        // network are started here, not passive.
        if (mListeners.add(listener)) {
            if (mActive) {
                mGpsListener.startListening();
                mNetworkListener.startListening();
            }
        }
    }

    /**
     * Removes a listener from receiving location change updates.
     * @param listener the listener to remove.
     */
    public synchronized void removeLocationChangeListener(CurrentLocationListener listener) {
        mListeners.remove(listener);

        // mActive is left unchanged, so adding a listener again restarts GPS and network. The
        // passive provider is not stopped here.
        if (mListeners.isEmpty()) {
            mGpsListener.stopListening();
            mNetworkListener.stopListening();
        }
    }

    /** Interface for objects that want to listen to current location updates. */
    public interface CurrentLocationListener {
        /**
         * Fired when the current location is updated.
         * @param newLocation the new location.
         * @threadConfinement UI thread.
         */
        public void currentLocationUpdated(WeatherLocation newLocation);
    }

    /**
     * Asynchronously gets the weather location for each set of new coordinates.
     */
    private class UpdateGpsLocationTask extends AsyncTask<Location, Void, WeatherLocation> {
        @Override
        protected WeatherLocation doInBackground(Location... locations) {
            // Each execute passes exactly one location.
            Location location = locations[0];

            WeatherLocation newLocation = null;

            double lat = location.getLatitude();
            double lon = location.getLongitude();

            try {
                WeatherManager wm = WeatherManager.getInstance(mContext);
                // On IOException newLocation stays null and onPostExecute notifies no one.
                newLocation = wm.getLocationForCoordinates(lat, lon, Locale.getDefault());
            } catch (IOException e) {
                Log.e(TAG, String.format("Failed to get weather location for coordinates %f,%f.", lat, lon), e);
            }

            return newLocation;
        }

        @Override
        protected void onPostExecute(WeatherLocation newLocation) {
            if (newLocation != null) {
                // This runs on the UI thread and locks the outer instance, so listeners cannot be
                // added or removed mid-notification.
                synchronized (LocationBasedServicesUtil.this) {
                    for (CurrentLocationListener listener : mListeners) {
                        try {
                            // Throwable is caught so one failing listener cannot stop the rest
                            // from being called.
                            listener.currentLocationUpdated(newLocation);
                        } catch (Throwable t) {
                            // Do nothing, let the others get called.
                        }
                    }
                }
            }
        }
    }

    /**
     * Helper class that listens for location changes from a Android location provider.
     */
    private class AndroidLocationListener {
        private final String mProvider;
        private final LocationListener mListener;
        private Location mLastLocation;

        /**
         * Construct an AndroidLocationListener to get updates for the passed in provider
         *
         * @param provider the Android location provider
         * @see LocationManager for list of avaialable providers
         */
        public AndroidLocationListener(String provider) {
            mProvider = provider;
            // Status and enable/disable callbacks are ignored. Enabling a provider later does not
            // register it; only startListening does.
            mListener = new LocationListener() {
                @Override
                public void onStatusChanged(String provider, int status, Bundle extras) {
                }

                @Override
                public void onProviderEnabled(String provider) {
                }

                @Override
                public void onProviderDisabled(String provider) {
                }

                @Override
                public void onLocationChanged(Location location) {
                    // The fix is stored before handleLocationUpdate so the comparison sees this
                    // provider's newest location.
                    mLastLocation = location;
                    handleLocationUpdate();
                }
            };
        }

        /**
         * Start listening for location updates. It will get the last known location immediately
         * (if available) and then as often as every five minutes for updates.
         *
         * @return whether location listening was successfully started
         */
        public boolean startListening() {
            boolean success;

            // A disabled provider is not registered and reports false.
            if (!mLocationManager.isProviderEnabled(mProvider)) {
                Log.d(TAG, String.format("Location manager '%s' is not enabled.", mProvider));
                success = false;

            } else {
                try {
                    // Updates are throttled by both MIN_UPDATE_TIME_MILLISECONDS, 300000 ms (5
                    // minutes), and MIN_UPDATE_DISTANCE_METERS, 1000 m.
                    mLocationManager.requestLocationUpdates(
                            mProvider,
                            MIN_UPDATE_TIME_MILLISECONDS,
                            MIN_UPDATE_DISTANCE_METERS,
                            mListener);

                    // Seeding with the last known fix lets listeners get a location without
                    // waiting for the first update. It may be null.
                    mLastLocation = mLocationManager.getLastKnownLocation(mProvider);
                    if (mLastLocation != null) {
                        handleLocationUpdate();
                    }
                    success = true;

                } catch (SecurityException ex) {
                    // Raised when the app lacks location permission. Nothing is registered.
                    Log.d(TAG, String.format("Unable to request updates from '%s' location provider due to security " +
                            "restrictions.", mProvider));
                    success = false;

                } catch (IllegalArgumentException ex) {
                    // Raised when the device has no such provider.
                    Log.d(TAG, String.format("Location provider '%s' does not exist.", mProvider));
                    success = false;
                }
            }

            return success;
        }

        /*
         * Stop listening for location updates
         */
        public void stopListening() {
            mLocationManager.removeUpdates(mListener);
            mLastLocation = null;
        }

        /**
         * Get the last known location the provider obtained
         *
         * @return the last known location from the provider or null
         */
        public Location getLocation() {
            return mLastLocation;
        }

        /**
         * Whether or not this location provider is available. Not that is does not guarantee that this
         * provider will supply location information, it just reports that the provider is enabled.
         *
         * @return true if the provider is enabled.
         */
        public boolean isAvailable() {
            return mLocationManager.isProviderEnabled(mProvider);
        }
    }
}
