package com.amazon.pinochle.deviceagent.location;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.ContentObserver;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Handler;
import android.provider.Settings;

import com.amazon.pinochle.deviceagent.Manifest;
import com.amazon.pinochle.deviceagent.utils.LogUtils;

import java.util.HashSet;
import java.util.Set;

/**
 *  LBSSettingManager helps to provide event updates when Location services or ELS is toggled
 */

public class LBSSettingManager implements CustomerLocationListener
{

    /**
     * Singleton instance of {@link LBSSettingManager}.
     */
    private static LBSSettingManager sInstance;

    /**
     * Registered listeners that will be notified when location settings changed
     */
    private final Set<LBSSettingChangeListener> mListeners;

    private boolean mLBS_State = false;

    private boolean mELS_State = false;

    private boolean mShowELS = true;

    private final LocationSettingsChangeObserver mLocationChangeObserver;

    private final Context mContext;

    /**
     * Location reporting key used in the system settings provider.
     */
    private static final String KEY_LOCATION_REPORTING_SETTINGS = "location_reporting_enabled";

    private static final String ACTION_ENABLE_LBS = "com.amazon.pinochle.deviceagent.action.ENABLE_LBS";

    private final BroadcastReceiver mLBSBroadcastReceiver;

    private boolean mWeatherAppLBS_State = false;

    public static final String WEATHER_APP_PACKAGE_NAME = "com.amazon.weather";

    /**
     * Content observer that listens to changes of the location reporting and location blacklist settings
     */
    private class LocationSettingsChangeObserver extends ContentObserver
    {
        LocationSettingsChangeObserver(Handler handler)
        {
            super(handler);
        }

        @Override
        public void onChange(boolean selfChange, Uri uri) {
            super.onChange(selfChange, uri);
            notifyListeners();
        }
    }

    /**
     * Creates content observer to listen for changes in LBS and ELS and listens to respective changes
     */
    private LBSSettingManager(Context context)
    {
        // Must run on a thread with a Looper, because new Handler() binds the observer callbacks
        // to the calling thread's looper and throws without one. Initial states are read first, so
        // the first change is compared against them.
        mListeners = new HashSet<LBSSettingChangeListener>();
        mContext = context;

        mLBS_State = isLocationServicesEnabled();
        mELS_State = isLocationReportingEnabled();
        mWeatherAppLBS_State = isPerAppLbsEnabled(WEATHER_APP_PACKAGE_NAME);
        mLocationChangeObserver = new LocationSettingsChangeObserver(new Handler());

        // notifyForDescendants is true, so changes under either settings URI also trigger
        // notifyListeners.
        mContext.getContentResolver().
                registerContentObserver(Settings.System.getUriFor(KEY_LOCATION_REPORTING_SETTINGS), true,
                        mLocationChangeObserver);

        mContext.getContentResolver().registerContentObserver(
                Settings.Secure.getUriFor("locationPackagePrefixBlacklist"), true, mLocationChangeObserver);


        mLBSBroadcastReceiver = new BroadcastReceiver()
        {
            @Override
            public void onReceive(Context context, Intent intent)
            {
                if (ACTION_ENABLE_LBS.equals(intent.getAction()))
                {
                    // Turns on the network and GPS providers and sets reporting to 1.
                    // notifyListeners then compares the result against the states held before.
                    enableLocationServicesAndReporting(mContext);
                    notifyListeners();
                } else {
                    LogUtils.error(this, "Broadcast called with invalid action");
                }
            }
        };
        IntentFilter intentFilter = new IntentFilter(ACTION_ENABLE_LBS);
        // Only senders holding the given permission can deliver ACTION_ENABLE_LBS to this
        // receiver.
        mContext.registerReceiver(mLBSBroadcastReceiver, intentFilter, Manifest.permission.PINOCHLE_ACCESS, null);
    }

    /**
     * Initializes the singleton instance of LBSSettingManager.
     * This method is threadsafe and can be called from multiple threads without concern for locking.
     *
     * @param applicationContext Application {@link Context}
     * @return The initialized singleton instance of {@link LBSSettingManager}
     */
    public static synchronized LBSSettingManager init(Context applicationContext) {
        if (sInstance == null) {
            sInstance = new LBSSettingManager(applicationContext);
        }
        return sInstance;
    }

    /**
     * Returns the initialized singleton instance of LBSSettingManager
     *
     * @return LBSSettingManager
     */
    public static synchronized LBSSettingManager getSingletonInstance() {
        if (sInstance == null) {
            throw new IllegalStateException("CustomerLocationManager has not yet been initialized.");
        }
        return sInstance;
    }

    /**
     * Called with mListeners locked. Listeners run inside that lock on the same thread, so one
     * must not register or deregister from onLBSSettingChanged: the set would change during
     * iteration and throw ConcurrentModificationException.
     */
    private void doNotification(boolean previousLBS_State, boolean previousELS_State)
    {
        mLBS_State = isLocationServicesEnabled();
        mELS_State = isLocationReportingEnabled();

        // Example: services and reporting both on before, with reporting now off, gives true. Any
        // other transition, including services being turned off, gives false.
        if(previousELS_State && previousLBS_State && !mELS_State) {
            mShowELS = true;
        }
        else {
            mShowELS = false;
        }
        mWeatherAppLBS_State = isPerAppLbsEnabled(WEATHER_APP_PACKAGE_NAME);

        for (LBSSettingChangeListener listener : mListeners)
        {
            listener.onLBSSettingChanged();
        }
    }
    /**
     * Registers LBS Setting change listener
     */
    public void registerListener(LBSSettingChangeListener listener)
    {
        if (listener == null)
        {
            LogUtils.warn(this, "Cannot register null listener.");
            return;
        }
        synchronized(mListeners)
        {
            mListeners.add(listener);
        }
    }

    /**
     * De-Registers LBS Setting change listener
     */
    public void deregisterListener(LBSSettingChangeListener listener)
    {
        if (listener == null)
        {
            LogUtils.warn(this, "Cannot deregister null listener.");
            return;
        }
        synchronized(mListeners)
        {
            mListeners.remove(listener);
        }
    }

    /**
     * Notifies registered listeners when there are change in LBS and/or ELS services
     */
    public void notifyListeners()
    {
        synchronized(mListeners)
        {
            // The states cached at the last notification, which doNotification compares with the
            // current ones.
            boolean previousLBS_State = mLBS_State;
            boolean previousELS_State = mELS_State;
            if (isNotifyRequired())
            {
                LogUtils.debug(this, "Notifying clients of a LBS setting change.");
                doNotification(previousLBS_State, previousELS_State);
            }
        }
    }

    /**
     * Determine whether we need to notify or not
     */
    private boolean isNotifyRequired() {
        // The cached fields hold the states of the last notification, and the getters read the
        // current ones. doNotification refreshes the cache.
        if ((mELS_State != isLocationReportingEnabled())
                || (mLBS_State != isLocationServicesEnabled())
                || (mWeatherAppLBS_State != isPerAppLbsEnabled(WEATHER_APP_PACKAGE_NAME))) {
            return true;
        }
        return false;
    }

    /**
     * Determines if location services are enabled on this device.
     *
     * @return True if location services are enabled, false otherwise.
     */
    public boolean isLocationServicesEnabled()
    {
        // Not cached here: mLBS_State keeps the state that listeners were last notified of.
        return CustomerLocationManager.areLocationServicesEnabled(mContext);
    }

    /**
     * Returns whether ELS should be shown to the customer
     */
    public synchronized boolean shouldShowELS()
    {
        return mShowELS;
    }

    /**
     * Determines if location reporting (a.k.a. ELS, Enhanced Location Services) is enabled on this device.
     *
     * @return True if location reporting is enabled, false otherwise.
     */
    public boolean isLocationReportingEnabled()
    {
        boolean true_State = false;
        // A missing setting reads as -1. Only exactly 1 counts as enabled. The result is not
        // cached in mELS_State, which keeps the state that listeners were last notified of.
        if (Settings.System.getInt(mContext.getContentResolver(),
                KEY_LOCATION_REPORTING_SETTINGS,
                -1) == 1)
        {
            true_State = true;
        }
        return true_State;
    }

    private static void enableLocationServicesAndReporting(Context context)
    {
        Settings.Secure.setLocationProviderEnabled(context.getContentResolver(),
                LocationManager.NETWORK_PROVIDER, true);
        Settings.Secure.setLocationProviderEnabled(context.getContentResolver(),
                LocationManager.GPS_PROVIDER, true);
        Settings.System.putInt(context.getContentResolver(),
                KEY_LOCATION_REPORTING_SETTINGS, 1);
    }

    /**
     * Returns lbs setting by checking against GPS/network setting as well as blocklist setting
     */
    public boolean isPerAppLbsEnabled(String packageName)
    {
        boolean lbsState = CustomerLocationManager.areLocationServicesEnabled(mContext);

        String locationBlacklistSetting = Settings.Secure.getString(mContext.getContentResolver(),
                "locationPackagePrefixBlacklist");
        // A null setting means nothing is blocked. Matching is a substring test on the whole
        // setting string, not a comparison per entry.
        boolean isAppBlocked = (locationBlacklistSetting != null && locationBlacklistSetting.contains(packageName));

        return lbsState && !isAppBlocked;
    }

    /**
     * Notifies registered listeners even if no setting has changed
     */
    public void forceNotifyListeners()
    {
        synchronized(mListeners)
        {
            LogUtils.debug(this, "Force Notifying clients of a LBS setting change.");
            // Previous values equal the cached ones, so mShowELS becomes true only if reporting
            // went off since the last notification while both were on.
            boolean previousLBS_State = mLBS_State;
            boolean previousELS_State = mELS_State;
            doNotification(previousLBS_State, previousELS_State);
        }
    }

    @Override
    public void onLocationChanged(Location newLocation) {

    }

    @Override
    public void onLocationServicesAvailabilityChanged() {
        // Provider changes from CustomerLocationManager arrive here. notifyListeners passes on
        // only actual changes to LBS, ELS or the per-app state.
        notifyListeners();
    }
}
