package com.amazon.weather;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;

import com.amazon.weather.cache.WeatherDataCache;
import com.amazon.weather.cache.WeatherDataFileCache;
import com.amazon.weather.data.CurrentConditions;
import com.amazon.weather.data.DailyForecast;
import com.amazon.weather.data.HourlyForecast;
import com.amazon.weather.location.WeatherLocation;
import com.amazon.weather.location.WeatherLocationInfo;
import com.amazon.weather.service.IWeatherService;
import com.amazon.weather.util.ConnectionUtil;
import com.amazon.weather.util.DemoManagerUtil;

import java.io.File;
import java.io.IOException;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

/**
 *  Lightweight client side proxy for the device local platform weather service.
 *
 *  The service methods must be called on a non-UI (worker) thread.
 */
public class WeatherManager {
    /**
     *  The possible lengths of the hourly forecasts returned by the device
     *  local platform weather service.
     */
    public enum HourlyForecastLength {
        TWELVE_HOURS;

        /**
         *  Returns the forecast length in hours.
         *
         *  @return forecast length in hours
         */
        public int toInt() {
            // Stays -1 for a constant that has no case below. The only current constant,
            // TWELVE_HOURS, maps to 12.
            int length = -1;
            switch( this ) {
                case TWELVE_HOURS:
                    length = 12;
                    break;
            }
            return length;
        }

        /**
         *  Returns the HourlyForecastLength corresponding to the length.
         *  If length is not supported, then IllegalArgumentException is thrown.
         *
         *  The only supported hour length is 12.
         *
         *  @param length number of hours of the hourly forecast
         *  @return HourlyForecastLength corresponding to the length
         */
        public static HourlyForecastLength valueOf( final int length ) {
            switch( length ) {
                case 12:
                    return TWELVE_HOURS;
                default:
                    throw new IllegalArgumentException(
                        String.format( "Unsupported hourly forecast length %d.", length ) );
            }
        }
    }

    /**
     *  The possible lengths of the daily forecasts returned by the device
     *  local platform weather service.
     */
    public enum DailyForecastLength {
        TEN_DAYS;

        /**
         *  Returns the forecast length in days.
         *
         *  @return forecast length in days
         */
        public int toInt() {
            // Stays -1 for a constant that has no case below. TEN_DAYS maps to 10.
            int length = -1;
            switch( this ) {
                case TEN_DAYS:
                    length = 10;
                    break;
            }
            return length;
        }

        /**
         *  Returns the DailyForecastLength corresponding to the length.
         *  If length is not supported, then IllegalArgumentException is thrown.
         *
         *  The only supported day length is 10.
         *
         *  @param length number of days of the daily forecast
         *  @return DailyForecastLength corresponding to the length
         */
        public static DailyForecastLength valueOf( final int length ) {
            switch( length ) {
                case 10:
                    return TEN_DAYS;
                default:
                    throw new IllegalArgumentException(
                        String.format( "Unsupported daily forecast length %d.", length ) );
            }
        }
    }

    private static final String WEATHER_SERVICE_PACKAGE_NAME = "com.amazon.weather.service";
    private static final String WEATHER_SERVICE_BIND_ACTION = "com.amazon.weather.intent.action.BIND_SERVICE";

    /**
     *  Service connection timeout in milliseconds.
     */
    private static final long WAIT_TIMEOUT = 30000;

    /**
     *  Logging support.
     */
    private static final String TAG = WeatherManager.class.getSimpleName();

    private static final String CURRENT_CONDITIONS_CACHE_FILE_NAME = "weathermanager_current_conditions.cache";
    private static final String HOURLY_FORECAST_CACHE_FILE_NAME = "weathermanager_hourly_forecast.cache";
    private static final String DAILY_FORECAST_CACHE_FILE_NAME = "weathermanager_daily_forecast.cache";

    private static WeatherManager sInstance = null;

    /**
     *  Returns WeatherManager singleton instance.
     *
     *  @param context context
     *  @return WeatherManager singleton instance
     */
    public synchronized static WeatherManager getInstance( final Context context ) {
        if ( sInstance == null ) {
            sInstance = new WeatherManager( context );
        }
        return sInstance;
    }

    /**
     *  Sets the instance.
     *
     *  @param instance the instance
     */
    public static void setInstance( final WeatherManager instance ) {
        // Replaces the instance returned by getInstance. Passing null has the same effect as
        // reset().
        sInstance = instance;
    }

    /**
     *  Resets the instance.
     */
    public static void reset() {
        // The next getInstance call builds a new instance with new caches and no bound service.
        sInstance = null;
    }

    private final Context mContext;

    private WeatherServiceConnection mConnection;
    private IWeatherService mService;
    private boolean mConnecting;

    private final WeatherDataCache<CurrentConditions> mCurrentConditionsCache;
    private final WeatherDataCache<HourlyForecast> mHourlyForecastCache;
    private final WeatherDataCache<DailyForecast> mDailyForecastCache;

    private WeatherManager( final Context context ) {
        // The application context is kept so the singleton does not hold on to an Activity or
        // Service context.
        mContext = context.getApplicationContext();
        mCurrentConditionsCache = WeatherDataFileCache.createWeatherDataCache( getCurrentConditionsCachePath( context ) );
        mHourlyForecastCache = WeatherDataFileCache.createWeatherDataCache( getHourlyForecastCachePath( mContext ) );
        mDailyForecastCache = WeatherDataFileCache.createWeatherDataCache( getDailyForecastCachePath( mContext ) );
    }

    /**
     * Constructor accepting the context and custom caches.
     *
     * @param context a context
     * @param currentConditionsCache the current conditions cache to use
     * @param hourlyForecastCache the hourly forecast cache to use
     * @param dailyForecastCache the daily forecast cache to use
     */
    WeatherManager(final Context context,
            final WeatherDataCache<CurrentConditions> currentConditionsCache,
            final WeatherDataCache<HourlyForecast> hourlyForecastCache,
            final WeatherDataCache<DailyForecast> dailyForecastCache) {
        // The context is stored as given, unlike the private constructor. This constructor lets
        // callers supply their own caches.
        mContext = context;
        mCurrentConditionsCache = currentConditionsCache;
        mHourlyForecastCache = hourlyForecastCache;
        mDailyForecastCache = dailyForecastCache;
    }

    /**
     * Binds on first use and blocks the caller until the connection callback runs. The method
     * holds this object's monitor, and wait() releases it so that WeatherServiceConnection can
     * enter its synchronized block. If bindService returns false, the wait is skipped and null is
     * returned. Callers treat null as "no service" and do not throw.
     */
    private synchronized IWeatherService getWeatherService() {
        if ( mService == null ) {
            // This is overwritten by the bindService result. True means a callback is still
            // expected.
            mConnecting = true;
            mConnection = new WeatherServiceConnection();

            final Intent serviceIntent = new Intent( WEATHER_SERVICE_BIND_ACTION );
            serviceIntent.setPackage( WEATHER_SERVICE_PACKAGE_NAME );

            mConnecting = mContext.bindService( serviceIntent, mConnection, Context.BIND_AUTO_CREATE );

            // Each WAIT_TIMEOUT expiry only logs again. The loop keeps waiting for as long as
            // mConnecting stays true, so the timeout does not cap the total wait.
            while ( mConnecting ) {
                Log.d( TAG, "Waiting for device weather service." );
                try {
                    wait( WAIT_TIMEOUT );
                } catch ( InterruptedException e ) {
                    throw new IllegalStateException("Wait for device weather service interrupted." );
                }
            }
        }

        return mService;
    }

    /**
     * Callbacks run on the main thread and take the WeatherManager monitor. They can only proceed
     * while the binding thread is inside wait().
     */
    private class WeatherServiceConnection implements ServiceConnection {
        @Override
        public void onServiceConnected( final ComponentName name, final IBinder boundService ) {
            synchronized( WeatherManager.this ) {
                Log.d( TAG, "Connected to device weather service." );

                mConnecting = false;
                mService = IWeatherService.Stub.asInterface( boundService );
                // Wakes the thread blocked in getWeatherService. It sees mConnecting false and
                // returns the new mService.
                WeatherManager.this.notifyAll();
            }
        }

        @Override
        public void onServiceDisconnected( final ComponentName name ) {
            synchronized( WeatherManager.this ) {
                Log.d( TAG, "Disconnected from device weather service." );

                // This binding is released and mService is cleared, so the next getWeatherService
                // call binds again with a fresh WeatherServiceConnection. notifyAll also releases
                // any thread still waiting on the first bind.
                mContext.unbindService( this );
                mConnecting = false;
                mService = null;
                WeatherManager.this.notifyAll();
            }
        }
    }

    // Sets the service.
    void setService( IWeatherService service) {
        // A preset service makes getWeatherService return it without binding, because binding only
        // happens while mService is null.
        mService = service;
    }

    /**
     *  Call to the weather source to produce a list of location candidates
     *  matching the query string.
     *
     *  @param queryString search query string
     *  @param locale the locale, or null for the default locale
     *  @return the list of location infos corresponding to the query string
     *  @throws IOException if a failure occurs
     */
    public List<WeatherLocationInfo> getAutoCompleteLocationInfos( final String queryString, final Locale locale ) throws IOException {
        assertNotMainThread();

        List<WeatherLocationInfo> result;
        // A null or empty query returns an empty list without binding to the service.
        if ( TextUtils.isEmpty( queryString ) ) {
            result = Collections.emptyList();
        } else {
            try {
                final IWeatherService service = getWeatherService();
                if ( service != null ) {
                    result = service.getAutoCompleteLocationInfos( queryString,
                            ( locale != null ? locale.toString() : Locale.getDefault().toString() ) );
                } else {
                    // When the service could not be bound, an empty list is returned rather than
                    // an IOException.
                    result = Collections.emptyList();
                }
            } catch ( Exception e ) {
                throw new IOException( e.getMessage() );
            }
        }
        return result;
    }

    /**
     *  Call to the weather source to produce the actual location information for
     *  the location candidate that the user has selected from the auto complete
     *  list.
     *
     *  @param locationInfo location info including coordinates
     *  @param locale the locale, or null for the default locale
     *  @return location corresponding to coordinates specified by location info
     *  @throws IOException if a failure occurs
     */
    public WeatherLocation getLocationForLocationInfo( final WeatherLocationInfo locationInfo, final Locale locale ) throws IOException {
        assertNotMainThread();

        if ( locationInfo == null ) {
            throw new IllegalArgumentException( "Location info can not be null." );
        }

        WeatherLocation result = null;
        try {
            final IWeatherService service = getWeatherService();
            // When the service is unavailable this returns null instead of throwing.
            if ( service != null ) {
                result = service.getLocationForLocationInfo( locationInfo,
                        ( locale != null ? locale.toString() : Locale.getDefault().toString() ) );
            }
        } catch ( Exception e ) {
            throw new IOException( e.getMessage() );
        }
        return result;
    }

    /**
     *  Call to produce a WeatherLocation object for the given location coordinates.
     *
     *  @param latitude latitude in [-90..+90]
     *  @param longitude longitude in [-180..+180]
     *  @param locale the locale, or null for the default locale
     *  @return location for specified coordinates
     *  @throws IOException if location lookup fails
     */
    public WeatherLocation getLocationForCoordinates( final double latitude, final double longitude, final Locale locale )
            throws IOException {
        assertNotMainThread();

        // Both bounds are inclusive, so exactly -90 and +90 are accepted.
        if ( latitude < -90. || latitude > 90. ) {
            throw new IllegalArgumentException( String.format( "Latitude value %f outside of valid range -90..+90.", latitude ) );
        }

        if ( longitude < -180. || longitude > 180. ) {
            throw new IllegalArgumentException( String.format( "Longitude value %f outside of valid range -180..+180.", longitude ) );
        }

        WeatherLocation result = null;
        try {
            final IWeatherService service = getWeatherService();
            if ( service != null ) {
                // The locale is sent as Locale.toString(), for example "en_US" for Locale.US.
                result = service.getLocationForCoordinates( latitude, longitude,
                        ( locale != null ? locale.toString() : Locale.getDefault().toString() ) );
            }
        } catch ( Exception e ) {
            throw new IOException( e.getMessage() );
        }
        return result;
    }

    /**
     *  Get the CurrentConditions weather data. If possible, attempts to return unexpired
     *  cached data.
     *
     *  @param location the location to return the data for
     *  @param locale the locale, or null for the default locale
     *  @throws IOException if a failure occurs
     */
    public CurrentConditions getCurrentConditions( final WeatherLocation location, final Locale locale ) throws IOException {
        assertNotMainThread();

        CurrentConditions result = getCurrentConditionsPassive( location, locale );
        // The service is only queried when the cache has no entry or the entry has expired, and a
        // connection is available or demo mode is on. Otherwise the cached value is returned, even
        // if expired, or null if nothing was cached.
        if ( ( result == null || result.isExpired() ) && ( ConnectionUtil.getInstance().isAnyConnectionAvailable( mContext )
                || DemoManagerUtil.getInstance().isDemo( mContext ) ) ) {
            try {
                final IWeatherService service = getWeatherService();
                if ( service != null ) {
                    final CurrentConditions currentCond = service.getCurrentConditions( location,
                            ( locale != null ? locale.toString() : Locale.getDefault().toString() ) );
                    if ( currentCond != null ) {
                        result = currentCond;
                        // Only a non-null service result replaces the cached entry, so a null
                        // reply leaves the earlier value (possibly expired) as the result.
                        mCurrentConditionsCache.put( location, locale, result );
                    }
                }
            } catch ( Exception e ) {
                // Any failure from binding or the remote call, including unchecked exceptions, is
                // rethrown as IOException carrying only the original message.
                throw new IOException( e.getMessage() );
            }
        }
        return result;
    }

    /**
     *  Return the CurrentCondition weather data from the cache in a passive mode.
     *  It does not, at any point, initiate the process of obtaining weather data
     *  from the provider.
     *
     * @param   location
     *          the location to return the data for
     * @param   locale
     *          the locale, or null for the default locale
     * @return  the CurrentConditions weather data, or null if not in the cache
     */
    public CurrentConditions getCurrentConditionsPassive( final WeatherLocation location, final Locale locale ) {
        // This method never binds or calls the service, so it may run on any thread, including the
        // main thread.
        if ( location == null ) {
            throw new IllegalArgumentException( "Location can not be null." );
        }
        return mCurrentConditionsCache.get( location, ( locale != null ? locale : Locale.getDefault() ) );
    }

    /**
     *  Get the HourlyForecast weather data. If possible, attempts to return unexpired
     *  cached data.
     *
     *  @param location the location to return the data for
     *  @param locale the locale, or null for the default locale
     *  @param length data range
     *  @throws IOException if a failure occurs
     */
    public HourlyForecast getHourlyForecast( final WeatherLocation location, final Locale locale,
            final HourlyForecastLength length ) throws IOException {
        assertNotMainThread();

        HourlyForecast result = getHourlyForecastPassive( location, locale, length );
        if ( ( result == null || result.isExpired() ) && ( ConnectionUtil.getInstance().isAnyConnectionAvailable( mContext )
                || DemoManagerUtil.getInstance().isDemo( mContext ) ) ) {
            try {
                final IWeatherService service = getWeatherService();
                if ( service != null ) {
                    final HourlyForecast hourly = service.getHourlyForecast( location,
                            ( locale != null ? locale.toString() : Locale.getDefault().toString() ), length.toInt() );
                    if ( hourly != null ) {
                        result = hourly;
                        mHourlyForecastCache.put( location, locale, result );
                    }
                }
            } catch ( Exception e ) {
                throw new IOException( e.getMessage() );
            }
        }
        return result;
    }

    /**
     *  Return the HourlyForecast weather data from the cache in a passive mode.
     *  It does not, at any point, initiate the process of obtaining weather data
     *  from the provider.
     *
     * @param   location
     *          the location to return the data for
     * @param   locale
     *          the locale, or null for the default locale
     * @param   length data range
     * @return  the HourlyForecast weather data, or null if not in the cache
     */
    public HourlyForecast getHourlyForecastPassive( final WeatherLocation location, final Locale locale,
            final HourlyForecastLength length ) {
        if ( location == null ) {
            throw new IllegalArgumentException( "Location can not be null." );
        }
        // The length is checked but is not part of the cache key. Lookups are keyed by location
        // and locale only.
        if ( length == null ) {
            throw new IllegalArgumentException( "Forecast length can not be null." );
        }
        // A null locale is replaced by the default locale before lookup, matching the locale
        // string sent to the service.
        return mHourlyForecastCache.get( location, ( locale != null ? locale : Locale.getDefault() ) );
    }

    /**
     *  Gets DailyForecast object for a specific location and a specific language.
     *
     *  @param location WeatherLocation object
     *  @param locale Locale object
     *  @param forecastLength DailyForecastLength object
     *
     *  @throws IOException if a failure occurs
     */
    public DailyForecast getDailyForecast(final WeatherLocation location, final Locale locale,
            final DailyForecastLength forecastLength)
            throws IOException {
        assertNotMainThread();

        DailyForecast result = getDailyForecastPassive(location, locale, forecastLength);
        if ((result == null || result.isExpired()) && (ConnectionUtil.getInstance()
                .isAnyConnectionAvailable(mContext) || DemoManagerUtil.getInstance()
                .isDemo( mContext ) )) {
            try {
                final IWeatherService service = getWeatherService();
                if (service != null) {
                    final DailyForecast daily = service.getDailyForecast(
                            location,
                            (locale != null ? locale.toString() : Locale.getDefault()
                                    .toString()),
                            forecastLength.toInt());
                    if (daily != null) {
                        result = daily;
                        mDailyForecastCache.put(location, locale, result);
                    }
                }
            } catch (Exception e) {
                throw new IOException(e.getMessage());
            }
        }
        return result;
    }

    /**
     *  Return the DailyForecast weather data from the cache in a passive mode.
     *  It does not, at any point, initiate the process of obtaining weather data
     *  from the provider.
     *
     * @param   location
     *          the location to return the data for
     * @param   locale
     *          the locale, or null for the default locale
     * @param   forecastLength data range
     * @return  the DailyForecast weather data, or null if not in the cache
     */
    public DailyForecast getDailyForecastPassive(final WeatherLocation location, final Locale locale,
            final DailyForecastLength forecastLength) {
        if (location == null) {
            throw new IllegalArgumentException("Location can not be null.");
        }
        // As with the hourly forecast, forecastLength is validated but not used as part of the
        // cache key.
        if (forecastLength == null) {
            throw new IllegalArgumentException("Forecast length can not be null.");
        }
        return mDailyForecastCache.get(location, (locale != null ? locale : Locale.getDefault()));
    }

    /**
     * Android delivers ServiceConnection callbacks on the main thread. Blocking that thread in
     * getWeatherService would keep onServiceConnected from ever running, so every API that may
     * bind calls this first.
     */
    private void assertNotMainThread() {
        if ( Looper.myLooper() == Looper.getMainLooper() ) {
            throw new IllegalStateException( this.getClass().getSimpleName() + " APIs must not be called on the main thread." );
        }
    }

    /**
     * Cache files live in the app cache directory, which the system may clear. Callers must
     * tolerate a missing entry.
     */
    private final static File getCurrentConditionsCachePath( final Context context ) {
        return new File( context.getCacheDir(), CURRENT_CONDITIONS_CACHE_FILE_NAME );
    }

    private final static File getHourlyForecastCachePath( final Context context ) {
        return new File( context.getCacheDir(), HOURLY_FORECAST_CACHE_FILE_NAME );
    }

    private final static File getDailyForecastCachePath( final Context context ) {
        return new File( context.getCacheDir(), DAILY_FORECAST_CACHE_FILE_NAME );
    }
}
