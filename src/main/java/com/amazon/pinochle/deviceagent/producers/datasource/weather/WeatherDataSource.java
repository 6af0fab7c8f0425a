/*
 * Supplies weather for a card by turning the device location into a weather location, fetching
 * daily, current and hourly data through WeatherManager, caching those pieces and building a
 * Weather model that holds both temperature scales, an icon scene name, a talkback string and a
 * short list of hourly entries. getCurrentWeather chooses between a fixed demo location, the cache
 * and a fresh query. buildWeatherModel fetches and caches the pieces, and buildLocalizedWeather
 * builds the model from those caches. Location callbacks refetch on a background executor unless
 * the card is hidden. Two broadcast receivers and an alarm keep a hidden flag and a
 * data-availability flag current. Refetches, hide and unhide broadcasts, the expiry alarm and
 * preference changes reach subscribers through notifyListeners, and destroy undoes the
 * constructor's registrations.
 */
package com.amazon.pinochle.deviceagent.producers.datasource.weather;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.location.Location;
import android.net.ConnectivityManager;

import com.amazon.pinochle.deviceagent.Manifest;
import com.amazon.pinochle.deviceagent.R;
import com.amazon.pinochle.deviceagent.card.CardReconciler;
import com.amazon.pinochle.deviceagent.location.CustomerLocationListener;
import com.amazon.pinochle.deviceagent.location.CustomerLocationManager;
import com.amazon.pinochle.deviceagent.location.LBSSettingManager;
import com.amazon.pinochle.deviceagent.producers.datasource.DataSource;
import com.amazon.pinochle.deviceagent.session.LocaleManager;
import com.amazon.pinochle.deviceagent.session.RetailDemoManager;
import com.amazon.pinochle.deviceagent.utils.LogUtils;
import com.amazon.weather.WeatherManager;
import com.amazon.weather.data.CurrentConditions;
import com.amazon.weather.data.CurrentConditionsDataPoint;
import com.amazon.weather.data.DailyForecast;
import com.amazon.weather.data.DailyForecastDataPoint;
import com.amazon.weather.data.HourlyForecast;
import com.amazon.weather.data.HourlyForecastDataPoint;
import com.amazon.weather.location.WeatherLocation;
import com.amazon.weather.measurement.Condition;
import com.amazon.weather.measurement.Units;
import com.amazon.weather.preferences.WeatherSharedPreferences;
import com.amazon.weather.util.WeatherTestUtil;

import java.io.IOException;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.TimeUnit;

/**
 * Retrieves weather data for device.
 */
public class WeatherDataSource extends DataSource implements CustomerLocationListener,
            SharedPreferences.OnSharedPreferenceChangeListener{
    /**
     * 24 × 60 × 60 × 1000 = 86,400,000 ms. Added to the wall-clock time when location turns off,
     * this is how long weather data stays marked available afterwards.
     */
    private static final long NO_LBS_TTL = 24 * 60 * 60 * 1000;  // 24 hours in ms
    /**
     * The same action serves as the alarm receiver's filter and as the expiry PendingIntent's
     * intent, so the alarm is delivered back to mAlarmBroadcastReceiver.
     */
    private static final String LOCATION_SERVICE_CHANGE = "com.amazon.pinochle.deviceagent.action.LOCATION_SERVICE_CHANGE";
    /**
     * Prints the hour followed by a literal ":00", so 14:37 formats as "14:00"; the 12-hour
     * pattern below gives "2 PM" with the locale's AM/PM marker. Both are static and shared by
     * every instance, so formatTimeString sets the time zone again before each use.
     */
    private static final SimpleDateFormat TWENTY_FOUR_HOUR_FORMAT_SHORT = new SimpleDateFormat("H:00");
    private static final SimpleDateFormat TWELVE_HOUR_FORMAT_SHORT = new SimpleDateFormat("h a");

    private final WeatherManager mWeatherManager;
    /**
     * Built with the default locale at construction and gives output such as "Nov 4";
     * formatDateString sets its time zone before each use.
     */
    private final SimpleDateFormat mDateFormat;
    private final Context mContext;
    private final CustomerLocationManager mCustomerLocationManager;
    private final ConnectivityManager mConnectivityManager;
    private final RetailDemoManager mRetailDemoManager;
    private final CardReconciler mCardReconciler;
    private final ExecutorService mBackgroundExecutor;
    private final BroadcastReceiver mAlarmBroadcastReceiver;
    private final AlarmManager mAlarmManager;
    private final BroadcastReceiver mHideStatusChangedReceiver;
    /**
     * Request code 0 with FLAG_UPDATE_CURRENT makes repeated getBroadcast calls yield the same
     * PendingIntent. Setting an alarm with it replaces any earlier alarm, and cancel removes it.
     */
    private final PendingIntent mTwentyFourHourAlarmIntent;

    private final int mNumHourlyForecastPoints;
    /**
     * Gap between hourly entries, converted from hours at construction: a distance of 3 becomes
     * 10,800,000 ms.
     */
    private final long mHourlyForecastPointDistanceInMs;

    private final WeatherSharedPreferences mWeatherSharedPreferences;

    /**
     * The component caches are written by buildWeatherModel and read by buildLocalizedWeather.
     * They are volatile so that other threads, such as the background executor, see the latest
     * references.
     */
    private volatile WeatherLocation mCachedWeatherLocation = null;
    private volatile DailyForecast mCachedDailyForecast = null;
    private volatile CurrentConditions mCachedCurrentConditions = null;
    private volatile HourlyForecast mCachedHourlyForecast = null;
    /**
     * Only buildLocalizedWeather and test_setCachedWeather replace this value. A failed fetch
     * therefore leaves the previous Weather in place for getCachedWeatherData.
     */
    private volatile Weather mCachedWeather;

    /**
     * Written by the hide/unhide receiver and read by onLocationChanged, which skips refetches
     * while the card is hidden.
     */
    private volatile boolean mWeatherCardHidden;
    /**
     * True while the weather app's per-app location setting is on. If it was true when location
     * turned off, it stays true for NO_LBS_TTL afterwards, until the alarm receiver clears it.
     */
    private volatile boolean mWeatherDataAvailable;

    /**
     * Registers this instance as a preference listener and as a location listener, creates and
     * registers both broadcast receivers, and reads the initial availability and hidden states;
     * destroy must undo each of these registrations. hourlyForecastPointDistance is in hours.
     * numHourlyForecastPoints must not be negative, because it sizes an ArrayList, which throws on
     * a negative capacity.
     */
    public WeatherDataSource(Context context, CustomerLocationManager customerLocationManager,
                             ConnectivityManager connectivityManager,
                             RetailDemoManager retailDemoManager, CardReconciler cardReconciler,
                             ExecutorService backgroundExecutor,
                             WeatherManager weatherManager,
                             WeatherSharedPreferences weatherSharedPreferences,
                             int numHourlyForecastPoints,
                             int hourlyForecastPointDistance) {
        super(WeatherDataSource.class.getSimpleName());

        mContext = context;
        mCustomerLocationManager = customerLocationManager;
        mConnectivityManager = connectivityManager;
        mRetailDemoManager = retailDemoManager;
        mCardReconciler = cardReconciler;
        mBackgroundExecutor = backgroundExecutor;
        mWeatherManager = weatherManager;

        mDateFormat = new SimpleDateFormat("MMM d");

        mNumHourlyForecastPoints = numHourlyForecastPoints;
        mHourlyForecastPointDistanceInMs = TimeUnit.MILLISECONDS.convert(hourlyForecastPointDistance, TimeUnit.HOURS);
        mWeatherSharedPreferences = weatherSharedPreferences;
        mWeatherSharedPreferences.registerOnSharedPreferenceChangeListener(this);

        mCustomerLocationManager.registerListener(this);
        // The initial availability mirrors the per-app location setting. No expiry alarm exists
        // until onLocationServicesAvailabilityChanged sees that setting switch off.
        mWeatherDataAvailable = LBSSettingManager.getSingletonInstance().isPerAppLbsEnabled("com.amazon.weather");

        mAlarmBroadcastReceiver = new BroadcastReceiver(){

            @Override
            public void onReceive(Context context, Intent intent) {
                LogUtils.info(WeatherDataSource.class, "Received notification that weather data has expired per its TTL.");
                // Runs NO_LBS_TTL after location was turned off, unless
                // onLocationServicesAvailabilityChanged cancelled the alarm because location came
                // back.
                mWeatherDataAvailable = false;
                notifyListeners();
            }
        };

        // Because a permission is passed here, only broadcasters holding that permission can
        // deliver to this receiver.
        mContext.registerReceiver(mAlarmBroadcastReceiver, new IntentFilter(LOCATION_SERVICE_CHANGE), Manifest.permission.PINOCHLE_ACCESS, null);
        mTwentyFourHourAlarmIntent = PendingIntent.getBroadcast(mContext, 0, new Intent(LOCATION_SERVICE_CHANGE), PendingIntent.FLAG_UPDATE_CURRENT);
        mAlarmManager = (AlarmManager) mContext.getSystemService(Context.ALARM_SERVICE);
        // Initial hidden state; after construction it changes only through
        // mHideStatusChangedReceiver.
        mWeatherCardHidden = mCardReconciler.isCardHidden("com.amazon.cards.weather", "weather");

        mHideStatusChangedReceiver = new BroadcastReceiver() {

            @Override
            public void onReceive(final Context context, final Intent intent) {
                LogUtils.info(WeatherDataSource.class, "Received notification that the weather card is" +
                        " now hidden [intentAction=" + intent.getAction() + "].");

                final String action = intent.getAction();

                // Only the two card actions change the flag. Any other action leaves the flag as
                // it was, but listeners are still notified below.
                if ("com.amazon.pinochle.api.ON_UNHIDE_CARD".equals(action)) {
                    mWeatherCardHidden = false;
                }
                else if ("com.amazon.pinochle.api.ON_HIDE_CARD".equals(action)) {
                    mWeatherCardHidden = true;
                }
                else {
                    LogUtils.warn(this, "Don't know how to process hidden status change w/ action [" + intent.getAction() + "].");
                }

                LogUtils.info(WeatherDataSource.class, "Notifying listeners of the current weather card " +
                        "hidden status [" + mWeatherCardHidden + "].");
                notifyListeners();
            }
        };

        final IntentFilter hiddenStatusChangedFilter = new IntentFilter();
        hiddenStatusChangedFilter.addAction("com.amazon.pinochle.api.ON_HIDE_CARD");
        hiddenStatusChangedFilter.addAction("com.amazon.pinochle.api.ON_UNHIDE_CARD");
        hiddenStatusChangedFilter.addCategory("com.amazon.cards.weather");

        // Carries the same permission restriction as the alarm receiver.
        mContext.registerReceiver(mHideStatusChangedReceiver, hiddenStatusChangedFilter, Manifest.permission.PINOCHLE_ACCESS, null);
    }

    /**
     * Get current Weather, possibly re-querying external data.
     *
     * @return the current {@link Weather}
     */
    public synchronized Weather getCurrentWeather() {
        // Passes forceRequery as false, so on a metered network the caller gets cached weather.
        return getCurrentWeather(false);
    }

    /**
     * Get current weather, possibly re-querying external data.
     *
     * @param forceRequery should the weather service be queried or should cache be used
     * @return the current {@link Weather}
     */
    public synchronized Weather getCurrentWeather(final boolean forceRequery) {
        // The branches are tried in order. Demo mode wins even when no location is known. A null
        // location requests an update and returns the cache. A metered network without
        // forceRequery returns the cache. Otherwise the service is queried. Example: location
        // known, metered network, forceRequery false gives the cached weather, which may itself be
        // null.
        final Location currentLocation = mCustomerLocationManager.getLocation();
        final Weather weather;

        if (mRetailDemoManager.isDemo()) {
            LogUtils.info(this, "Device is in Retail Demo Mode. Returning dummy data for Seattle.");
            weather = buildWeatherModel(WeatherTestUtil.SEATTLE_LOCATION);
        } else if (currentLocation == null) {
            // Requests a location update and, without waiting for it, falls back to the cached
            // weather.
            mCustomerLocationManager.requestLocationUpdate();
            weather = getCachedWeatherData();
        } else if (isOnlyConnectedToMeteredNetwork() && !forceRequery) {
            LogUtils.info(this, "No force re-query requested and connected to a metered" +
                    " (WAN) network. Not making service call. Returning cached weather.");
            weather = getCachedWeatherData();
        } else {
            LogUtils.info(this, "Querying the weather service for new weather data." +
                    " Using location: " + LogUtils.suppressPii(currentLocation));

            final WeatherLocation weatherLocation;

            try {
                weatherLocation = mWeatherManager.getLocationForCoordinates(currentLocation.getLatitude(),
                        currentLocation.getLongitude(), Locale.getDefault());
            } catch (Exception e) {
                LogUtils.error(this, "Failed to retrieve weather location from" +
                        " location coordinates.", e);

                // Returns null without touching any cache when the coordinates cannot be resolved.
                // The broad catch covers any exception from the lookup.
                return null;
            }

            // May still be null if any fetch step fails; see buildWeatherModel.
            weather = buildWeatherModel(weatherLocation);
        }

        return weather;
    }

    /**
     * Get cached weather data. Returns weather even if there was no network connectivity.
     *
     * @return last cached weather data
     */
    public synchronized Weather getCachedWeatherData() {
        // Units are reapplied on every read because the temperature preference may change after
        // the model was built. The model already holds both scales, so no refetch is needed.
        if (mCachedWeather != null) {
            mCachedWeather.setPreferredUnits(getCustomerPreferredUnits());
        }

        return mCachedWeather;
    }

    /**
     * Returns the {@link Units} the customer is currently using for weather
     * reporting.
     *
     * @return the preferred units
     */
    public Units getCustomerPreferredUnits() {
        // Reading the same key with two different defaults tells an unset key from an explicit
        // false. An unset key gives false and then true, so the locale decides. An explicit false
        // gives false both times, which yields Fahrenheit. An explicit true yields Celsius
        // directly.
        boolean isCelsius = mWeatherSharedPreferences.getBoolean("key_temperature_metric", false);

        // Try to default to the current locale.
        if (!isCelsius && mWeatherSharedPreferences.getBoolean("key_temperature_metric", true)) {
            isCelsius = getIsCelsiusFromLocale(LocaleManager.getSingletonInstance().getCurrentLocale());
        }

        return (isCelsius ? Units.CELSIUS : Units.FAHRENHEIT);
    }
    
    /**
     * Determines the default for metric or imperial based on the country in the locale.
     *
     * @param locale the locale to use
     * @return true if metric
     */
    private static boolean getIsCelsiusFromLocale(final Locale locale) {
        // A null locale yields Fahrenheit. Only the three listed country codes map to Fahrenheit:
        // a locale with country "DE" gives true, and one with "US" gives false.
        boolean isCelsius = false;

        if (locale != null) {
            final String countryCode = locale.getCountry();
            isCelsius = !("US".equals(countryCode)
                    || "LR".equals(countryCode)
                    || "MM".equals(countryCode));
        }

        return isCelsius;
    }

    @Override
    public void destroy() {
        // Undoes every registration the constructor made and cancels any pending expiry alarm.
        // Call this only once, because unregisterReceiver throws IllegalArgumentException for a
        // receiver that is no longer registered.
        super.destroy();

        mWeatherSharedPreferences.unregisterOnSharedPreferenceChangeListener(this);
        mCustomerLocationManager.deregisterListener(this);
        mContext.unregisterReceiver(mAlarmBroadcastReceiver);
        mContext.unregisterReceiver(mHideStatusChangedReceiver);
        mAlarmManager.cancel(mTwentyFourHourAlarmIntent);
    }

    /**
     * Fetches the daily forecast, then current conditions, then the hourly forecast, and stops at
     * the first null or empty result among the first two. The three results are cached, and a
     * Weather is built, only when both of those checks pass. Returns null for a null location, a
     * failed step or an IOException. Other exceptions from the weather manager propagate to the
     * caller.
     */
    synchronized Weather buildWeatherModel(final WeatherLocation weatherLocation) {

        Weather weather = null;

        try {
            if (weatherLocation == null) {
                LogUtils.warn(this,"Cannot generate weather data for null weather location.");
            } else {
                // The location is cached and the three data caches are cleared before fetching. A
                // failure partway through then leaves buildLocalizedWeather returning null rather
                // than mixing old forecasts with the new location.
                mCachedWeatherLocation = weatherLocation;
                mCachedDailyForecast = null;
                mCachedCurrentConditions = null;
                mCachedHourlyForecast = null;

                DailyForecast dailyForecast = mWeatherManager.getDailyForecast(weatherLocation,
                        Locale.getDefault(), WeatherManager.DailyForecastLength.TEN_DAYS);

                if (dailyForecast == null) {
                    LogUtils.warn(this,"Retrieved null daily forecast from weather manager.");
                } else {
                    List<DailyForecastDataPoint> dailyForecastDataPoints = dailyForecast
                            .getDataPoints();

                    if (dailyForecastDataPoints == null || dailyForecastDataPoints.isEmpty()) {
                        LogUtils.warn(this,
                                "No daily forecast data points found from weather manager.");
                    } else {
                        CurrentConditions currentConditions = mWeatherManager
                                .getCurrentConditions(weatherLocation, Locale.getDefault());

                        if (currentConditions == null) {
                            LogUtils.warn(this,
                                    "Retrieved null current conditions from weather manager.");
                        } else {
                            List<CurrentConditionsDataPoint> currentConditionsDataPoints = currentConditions.getDataPoints();

                            if (currentConditionsDataPoints.isEmpty()) {
                                LogUtils.warn(this,
                                        "No current conditions data points found from weather manager.");
                            } else {
                                HourlyForecast hourlyForecast = mWeatherManager.getHourlyForecast(
                                        weatherLocation,
                                        Locale.getDefault(),
                                        WeatherManager.HourlyForecastLength.TWELVE_HOURS);

                                // If everything was retrieved successfully, cache them.
                                mCachedDailyForecast = dailyForecast;
                                mCachedCurrentConditions = currentConditions;
                                mCachedHourlyForecast = hourlyForecast;
                                // Built from the caches just set; this call also replaces
                                // mCachedWeather.
                                weather = buildLocalizedWeather();
                            }
                        }
                    }
                }
            }
        } catch (IOException e) {
            LogUtils.error(this, "IOException thrown while retrieving weather conditions from"
                            + " from weather manager.",
                    e);
        }

        return weather;
    }

    /**
     * Builds a Weather from the four cached components and stores it in mCachedWeather, returning
     * null unless all four are set. Only the first daily data point and the first
     * current-conditions data point are used; when the caches are filled by buildWeatherModel, it
     * has already checked that both lists are non-empty.
     */
    public Weather buildLocalizedWeather() {
        Weather weather = null;

        if (mCachedWeatherLocation != null && mCachedDailyForecast != null
                && mCachedCurrentConditions != null && mCachedHourlyForecast != null) {

            List<DailyForecastDataPoint> dailyForecastDataPoints = mCachedDailyForecast
                    .getDataPoints();
            List<CurrentConditionsDataPoint> currentConditionsDataPoints = mCachedCurrentConditions
                    .getDataPoints();

            DailyForecastDataPoint dailyForecastDataPoint = dailyForecastDataPoints.get(0);
            CurrentConditionsDataPoint currentConditionsDataPoint = currentConditionsDataPoints
                    .get(0);

            // Both scales are built so the model can switch units through setPreferredUnits
            // without being rebuilt.
            Temperature fahrenheitTemperature = buildTemperatureModel(currentConditionsDataPoint,
                    dailyForecastDataPoint, Units.FAHRENHEIT);

            Temperature celsiusTemperature = buildTemperatureModel(currentConditionsDataPoint,
                    dailyForecastDataPoint, Units.CELSIUS);

            String formattedLocationString = formatLocationString(mCachedWeatherLocation);
            // The current icon uses the service's own day/night flag. Hourly icons instead work
            // out day or night from sunrise and sunset.
            String sceneName = getIconSceneName(currentConditionsDataPoint.getCondition(),
                    currentConditionsDataPoint.getIsDaytime());
            final int talkbackResource = getWeatherTalkbackResourceId(currentConditionsDataPoint
                    .getCondition());

            // The fetch time drives both the "last updated" text and the start of the hourly
            // series.
            final Date fetchDate = mCachedCurrentConditions.getFetchTime();
            String formattedLastUpdatedTimeString = formatDateString(fetchDate);

            final Units preferredUnits = getCustomerPreferredUnits();

            // The sunrise and sunset from the first daily point serve every hourly entry.
            // isDayTime compares only their times of day, not their dates.
            final List<HourlyWeather> hourlyForecastList = buildHourlyWeatherForecast(
                    mCachedWeatherLocation, mCachedHourlyForecast,
                    fetchDate, dailyForecastDataPoint.getSunSetTime(),
                    dailyForecastDataPoint.getSunRiseTime(), preferredUnits);

            mCachedWeather = new Weather(
                    formattedLocationString,
                    fahrenheitTemperature, celsiusTemperature,
                    sceneName, talkbackResource, fetchDate, formattedLastUpdatedTimeString,
                    preferredUnits, hourlyForecastList);

            weather = mCachedWeather;
        }

        return weather;
    }

    /**
     * Walks the hourly points in list order and takes the first point at or after each target
     * time. The first target is one gap after fetchDate, and each later target is one gap after
     * the previous target, not after the accepted point. Example with a 2-hour gap and a fetch at
     * 10:20: target 12:20 skips 11:00 and 12:00 and takes 13:00; the next target, 14:20, skips
     * 14:00 and takes 15:00. The list can come out shorter when points run out.
     */
    List<HourlyWeather> buildHourlyWeatherForecast(final WeatherLocation weatherLocation,
                                                   final HourlyForecast hourlyForecast,
                                                   final Date fetchDate,
                                                   final Date sunset,
                                                   final Date sunrise,
                                                   final Units preferredUnits) {
        List<HourlyWeather> hourlyForecastList = new ArrayList<HourlyWeather>(mNumHourlyForecastPoints);

        List<HourlyForecastDataPoint> hourlyForecastDataPoints = hourlyForecast.getDataPoints();

        // Uses the time zone of the device's default locale.
        final TimeZone timeZone = Calendar.getInstance(Locale.getDefault()).getTimeZone();

        Date nextForecastTime = new Date(fetchDate.getTime() + mHourlyForecastPointDistanceInMs);

        for (HourlyForecastDataPoint hfp : hourlyForecastDataPoints) {
            // Skip any points that are earlier than the next expected forecast time.
            if (hfp.getWeatherTime().compareTo(nextForecastTime) < 0 ) {
                continue;
            }

            // Hourly entries carry no high/low range, hence the null second argument. toImperial
            // and toMetric supply the reading for each scale.
            Temperature fahrTemp = new Temperature(
                    formatTemperatureString(hfp.toImperial().getTemperature(), Units.FAHRENHEIT),
                    null,
                    Units.FAHRENHEIT);

            final Temperature celsTemp = new Temperature(
                    formatTemperatureString(hfp.toMetric().getTemperature(), Units.CELSIUS),
                    null,
                    Units.CELSIUS);

            final String sceneName = getIconSceneName(hfp.getCondition(),
                    isDayTime(timeZone, hfp.getWeatherTime(), sunrise, sunset));

            HourlyWeather hw = new HourlyWeather(fahrTemp, celsTemp, sceneName, hfp.getWeatherTime(),
                    formatTimeString(hfp.getWeatherTime()), preferredUnits);

            hourlyForecastList.add(hw);

            // The cap is checked after adding, so it takes effect once reached. With a cap of 0,
            // one entry is still added if any point qualifies.
            if (hourlyForecastList.size() >= mNumHourlyForecastPoints) {
                break;
            }

            // Advances from the previous target rather than from the accepted point's time.
            nextForecastTime = new Date(nextForecastTime.getTime() + mHourlyForecastPointDistanceInMs);
        }

        return hourlyForecastList;
    }

    private Temperature buildTemperatureModel(
            CurrentConditionsDataPoint currentConditionsDataPoint,
            DailyForecastDataPoint dailyForecastDataPoint, Units preferredUnits) {
        // The current reading comes from the conditions point and the range from the daily point,
        // both in the same units.
        String currentTemperature = formatTemperatureString(currentConditionsDataPoint, preferredUnits);
        String temperatureRange = formatTemperatureRangeString(dailyForecastDataPoint, preferredUnits);
        
        return new Temperature(currentTemperature, temperatureRange, preferredUnits);
    }

    /**
     * Returns formatted temperature range using preferred units
     * @param dailyForecastDataPoint daily data points for forecast
     * @param preferredUnits units to format for
     * @return the temperature range formatted for output
     */
    private String formatTemperatureRangeString(final DailyForecastDataPoint dailyForecastDataPoint,
                                                final Units preferredUnits) {
        // Math.round on a double returns a long and rounds halves up. A high of 71.6 and a low of
        // 55.5 give "72°/56°"; -2.5 rounds to -2.
        long highTemperature = Math.round(dailyForecastDataPoint.getHighTemperature().convert(preferredUnits).getValue());
        long lowTemperature = Math.round(dailyForecastDataPoint.getLowTemperature().convert(preferredUnits).getValue());
        
        return highTemperature + "°/" + lowTemperature + "°";
    }

    /**
     * Returns formatted temperature string using preferred units
     *
     * @param currentConditionsDataPoint the datapoint to format
     * @param preferredUnits the formatting units
     * @return temperature formatted for output (i.e. including °)
     */
    private String formatTemperatureString(final CurrentConditionsDataPoint currentConditionsDataPoint,
                                           final Units preferredUnits) {
        return formatTemperatureString(currentConditionsDataPoint.getTemperature(), preferredUnits);
    }

    /**
     * Returns formatted temperature string using preferred units
     *
     * @param temp the temperature data point
     * @param preferredUnits the formatting units
     * @return temperature formatted for output (i.e. including °)
     */
    private String formatTemperatureString(final com.amazon.weather.measurement.Temperature temp,
                                           final Units preferredUnits) {

        // Example: a converted value of 21.5 gives "22°".
        long temperature = Math.round(temp.convert(preferredUnits).getValue());

        return temperature + "°";
    }

    /**
     * Returns formatted location string for current location
     * @param weatherLocation location the weather is currently reporting
     * @return the location formatted for output (i.e. Seattle, WA)
     */
    private String formatLocationString(WeatherLocation weatherLocation) {
        // Uses the location's name as returned; nothing is appended here.
        return weatherLocation.getInfo().getName();
    }

    /**
     * Called with each hourly point's weather time. The pattern follows the device's 24-hour
     * setting and falls back to the 12-hour pattern when mContext is null. The time zone is set
     * right before formatting because the static formats are shared, and setting and formatting
     * both run under this instance's lock.
     */
    private synchronized String formatTimeString(final Date fetchDate) {
        String time;
        final DateFormat timeFormat;

        if ((mContext != null) && android.text.format.DateFormat.is24HourFormat(mContext)) {
            timeFormat = TWENTY_FOUR_HOUR_FORMAT_SHORT;
        }
        else {
            timeFormat = TWELVE_HOUR_FORMAT_SHORT;
        }

        timeFormat.setTimeZone(TimeZone.getDefault());
        time = timeFormat.format(fetchDate);

        return time;
    }

    /**
     * Returns formatted datetime string for returned weather data
     *
     * @param fetchDate the date the weather was fetched
     * @return the datetime formatted for output (i.e. Last updated November 4 2:11 PM)
     */
    private synchronized String formatDateString(final Date fetchDate) {
        // For a fetch on November 4 at 2:11 PM, the date part is "Nov 4". The time part comes from
        // the system time format, such as "2:11 PM". The resource string then receives the date
        // and time in that order.
        mDateFormat.setTimeZone(TimeZone.getDefault());
        String date = mDateFormat.format(fetchDate);

        String time = (mContext != null)
                ? android.text.format.DateFormat.getTimeFormat(mContext).format(fetchDate)
                : new SimpleDateFormat("hh:mm a").format(fetchDate);

        return mContext.getString(R.string.weather_last_updated_time_format,date, time);
    }

    /**
     * Maps a {@link Condition} to the appropriate icon scene name for rendering.
     *
     * @param condition the condition to map
     * @param dayTime whether the daytime variant of the icon should be used
     */
    String getIconSceneName(final Condition condition, boolean dayTime) {
        // Null and any condition without a case fall back to icon_partly_cloudy. Only the cloudy,
        // rain, snow and thunderstorm groups look at dayTime; every other case returns one fixed
        // scene. Examples: CLOUDY with dayTime false gives icon_night_cloudy, while DAY_SUNNY with
        // dayTime false still gives icon_sunny.
        final String sceneName;

        if (condition == null) {
            LogUtils.warn(this, "Weather condition is null");
            sceneName = "icon_partly_cloudy";
        } else {
            switch (condition) {
                case DAY_SUNNY:
                case DAY_MOSTLY_SUNNY:
                case DAY_PARTLY_SUNNY:
                    sceneName = "icon_sunny";
                    break;

                case DAY_HAZY_SUNSHINE:
                case DAY_INTERMITTENT_CLOUDS:
                    sceneName = "icon_partly_cloudy";
                    break;

                case FOG:
                case CLOUDY:
                case DREARY_OVERCAST:
                case DAY_MOSTLY_CLOUDY:
                    if (dayTime) {
                        sceneName = "icon_cloudy";
                    } else {
                        sceneName = "icon_night_cloudy";
                    }
                    break;

                case RAIN:
                case SHOWERS:
                case DAY_MOSTLY_CLOUDY_WITH_SHOWERS:
                case DAY_PARTLY_SUNNY_WITH_SHOWERS:
                    if (dayTime) {
                        sceneName = "icon_rain";
                    } else {
                        sceneName = "icon_night_rain";
                    }
                    break;

                case NIGHT_CLEAR:
                case NIGHT_MOSTLY_CLEAR:
                    sceneName = "icon_night_clear";
                    break;

                case NIGHT_PARTLY_CLOUDY:
                    sceneName = "icon_night_partly_cloudy";
                    break;

                case NIGHT_INTERMITTENT_CLOUDS:
                case NIGHT_MOSTLY_CLOUDY:
                case NIGHT_HAZY_MOONLIGHT:
                    sceneName = "icon_night_cloudy";
                    break;

                case NIGHT_MOSTLY_CLOUDY_WITH_FLURRIES:
                case NIGHT_MOSTLY_CLOUDY_WITH_SNOW:
                case DAY_MOSTLY_CLOUDY_WITH_FLURRIES:
                case DAY_PARTLY_SUNNY_WITH_FLURRIES:
                case DAY_MOSTLY_CLOUDY_WITH_SNOW:
                case FLURRIES:
                case SNOW:
                case ICE:
                case SLEET:
                case FREEZING_RAIN:
                case RAIN_AND_SNOW:
                    if (dayTime) {
                        sceneName = "icon_snow";
                    } else {
                        sceneName = "icon_night_snow";
                    }
                    break;

                case DAY_MOSTLY_CLOUDY_WITH_THUNDERSTORMS:
                case DAY_PARTLY_SUNNY_WITH_THUNDERSTORMS:
                case THUNDERSTORMS:
                case NIGHT_MOSTLY_CLOUDY_WITH_THUNDERSTORMS:
                case NIGHT_PARTLY_CLOUDY_WITH_THUNDERSTORMS:
                    if (dayTime) {
                        sceneName = "icon_thunderstorms";
                    }
                    else {
                        sceneName = "icon_night_thunderstorms";
                    }
                    break;

                case WINDY:
                    sceneName = "icon_windy";
                    break;

                case HOT:
                    sceneName = "icon_hot";
                    break;

                case COLD:
                    sceneName = "icon_cold";
                    break;

                default:
                    sceneName = "icon_partly_cloudy";
                    break;

            }
        }

        return sceneName;
    }

    /**
     * Maps a {@link Condition} to the appropriate talkback string resource id.
     *
     * @param condition the condition to map
     *
     */
    int getWeatherTalkbackResourceId(Condition condition) {
        // Takes no day/night input. NIGHT_INTERMITTENT_CLOUDS, NIGHT_MOSTLY_CLOUDY and
        // NIGHT_HAZY_MOONLIGHT share the CLOUDY string, and null or any condition without a case
        // gets the partly cloudy string.
        int resourceId;

        if (condition == null) {
            LogUtils.warn(this, "Weather condition is null");
            resourceId = R.string.talkbackWeatherPartlyCloudy;
        } else {

            switch (condition) {

                case DAY_SUNNY:
                case DAY_MOSTLY_SUNNY:
                    resourceId =  R.string.talkbackWeatherSunny;
                    break;

                case DAY_PARTLY_SUNNY:
                    resourceId = R.string.talkbackWeatherPartlySunny;
                    break;

                case CLOUDY:
                    resourceId = R.string.talkbackWeatherCloudy;
                    break;

                case DREARY_OVERCAST:
                    resourceId = R.string.talkbackWeatherOvercast;
                    break;

                case FOG:
                    resourceId = R.string.talkbackWeatherFog;
                    break;

                case RAIN:
                case SHOWERS:
                    resourceId = R.string.talkbackWeatherRain;
                    break;

                case DAY_MOSTLY_CLOUDY_WITH_SHOWERS:
                    resourceId = R.string.talkbackWeatherMostlyCloudyShowers;
                    break;

                case DAY_PARTLY_SUNNY_WITH_SHOWERS:
                    resourceId = R.string.talkbackWeatherPartlySunnyShowers;
                    break;

                case THUNDERSTORMS:
                    resourceId = R.string.talkbackWeatherThunderstorms;
                    break;

                case DAY_MOSTLY_CLOUDY_WITH_THUNDERSTORMS:
                    resourceId = R.string.talkbackWeatherMostlyCloudyThunderstorms;
                    break;

                case DAY_PARTLY_SUNNY_WITH_THUNDERSTORMS:
                    resourceId = R.string.talkbackWeatherPartlySunnyThunderstorms;
                    break;

                case FLURRIES:
                case DAY_MOSTLY_CLOUDY_WITH_FLURRIES:
                case DAY_PARTLY_SUNNY_WITH_FLURRIES:
                    resourceId = R.string.talkbackWeatherFlurries;
                    break;

                case SNOW:
                case DAY_MOSTLY_CLOUDY_WITH_SNOW:
                    resourceId = R.string.talkbackWeatherSnow;
                    break;

                case ICE:
                    resourceId = R.string.talkbackWeatherIce;
                    break;

                case SLEET:
                    resourceId = R.string.talkbackWeatherSleet;
                    break;

                case FREEZING_RAIN:
                    resourceId = R.string.talkbackWeatherFreezingRain;
                    break;

                case RAIN_AND_SNOW:
                    resourceId = R.string.talkbackWeatherRainAndSnow;
                    break;

                case NIGHT_CLEAR:
                case NIGHT_MOSTLY_CLEAR:
                    resourceId = R.string.talkbackWeatherClear;
                    break;

                case NIGHT_INTERMITTENT_CLOUDS:
                case NIGHT_MOSTLY_CLOUDY:
                case NIGHT_HAZY_MOONLIGHT:
                    resourceId = R.string.talkbackWeatherCloudy;
                    break;

                case HOT:
                    resourceId = R.string.talkbackWeatherHot;
                    break;

                case COLD:
                    resourceId = R.string.talkbackWeatherCold;
                    break;

                case WINDY:
                    resourceId = R.string.talkbackWeatherWindy;
                    break;

                default:
                    resourceId = R.string.talkbackWeatherPartlyCloudy;
                    break;

            }
        }

        return resourceId;
    }

    private boolean isOnlyConnectedToMeteredNetwork() {
        // getCurrentWeather skips service calls while this is true, unless forceRequery is set.
        return mConnectivityManager.isActiveNetworkMetered();
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void onLocationChanged(final Location newLocation) {
        // The refetch runs on the background executor with forceRequery true, so it queries the
        // service even on a metered network. It then notifies listeners whether or not the fetch
        // succeeded. getCurrentWeather reads the location from mCustomerLocationManager rather
        // than from newLocation.
        if (!mWeatherCardHidden) {
            mBackgroundExecutor.submit(new Runnable() {
                @Override
                public void run() {
                    getCurrentWeather(true);
                    notifyListeners();
                }
            });
        }
        else {
            LogUtils.debug(this, "Weather card is currently hidden. Not responding to location change notification.");
        }
    }

    @Override
    public void onLocationServicesAvailabilityChanged() {
        // There are three cases. Data available with location off schedules the expiry alarm for
        // now plus 86,400,000 ms with RTC_WAKEUP, replacing any earlier alarm. Location on cancels
        // the alarm and marks data available. Data already unavailable with location still off
        // changes nothing. Listeners are not notified from here.
        boolean isWeatherAppLbsEnabled = LBSSettingManager.getSingletonInstance().isPerAppLbsEnabled("com.amazon.weather");
        if (mWeatherDataAvailable && !isWeatherAppLbsEnabled) {
            // Set an alarm to mark the weather data unavailable 24 hours after location is no longer available.
            mAlarmManager.set(
                    AlarmManager.RTC_WAKEUP,
                    System.currentTimeMillis() + NO_LBS_TTL,
                    mTwentyFourHourAlarmIntent);

        } else if (isWeatherAppLbsEnabled) {
            mAlarmManager.cancel(mTwentyFourHourAlarmIntent);
            mWeatherDataAvailable = true;
        }

    }

    public boolean isWeatherDataAvailable() {
        // Reflects mWeatherDataAvailable, which can stay true for up to NO_LBS_TTL after location
        // is turned off.
        return mWeatherDataAvailable;
    }

    /**
     * Return the weather card's hidden status.
     *
     * @return true if the card is currently hidden, else false
     */
    public boolean isWeatherCardHidden() {
        // Reflects the last hide or unhide broadcast, or the reconciler's answer at construction
        // if no broadcast has arrived.
        return mWeatherCardHidden;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void onSharedPreferenceChanged(final SharedPreferences sharedPreferences, final String key) {
        // A change to any key notifies listeners, including the temperature key that
        // getCustomerPreferredUnits reads. Neither the key nor sharedPreferences is inspected.
        notifyListeners();
    }


    /**
     * Determine the number of milliseconds offset from the start of the day
     *
     * @param calendar the calendar to set time for calculating offset
     * @param time the time offset from the start of the day
     * @return the offset in milliseconds
     */
    long getDayOffsetMillis(final Calendar calendar, final Date time) {
        // Sets the calendar to time, which modifies the caller's calendar, then sums hour, minute,
        // second and millisecond in the calendar's time zone. Example: 14:05:30.250 gives
        // 50,400,000 + 300,000 + 30,000 + 250 = 50,730,250 ms.
        calendar.setTime(time);

        return TimeUnit.MILLISECONDS.convert(calendar.get(Calendar.HOUR_OF_DAY), TimeUnit.HOURS)
                + TimeUnit.MILLISECONDS.convert(calendar.get(Calendar.MINUTE), TimeUnit.MINUTES)
                + TimeUnit.MILLISECONDS.convert(calendar.get(Calendar.SECOND), TimeUnit.SECONDS)
                + calendar.get(Calendar.MILLISECOND);
    }

    /**
     * Determines if this target time is considered to be during the day or night using the given timezone.
     *
     * @param timeZone the timezone to be used
     * @param time the time that needs to be tested
     * @param sunriseTime the sunrise time
     * @param sunsetTime the sunset time
     * @return true if this is a daytime hour
     */
    private boolean isDayTime(final TimeZone timeZone, final Date time, final Date sunriseTime,
                              final Date sunsetTime) {
        // If there is no sunset/sunrise data, assume it is day.
        boolean isDay = true;

        // One calendar is reused for all three offsets, which is possible because
        // getDayOffsetMillis resets its time on each call.
        final Calendar calendar = Calendar.getInstance(timeZone);

        // Only compare against the sunrise/sunset period when both are known
        if ((sunriseTime != null) && (sunsetTime != null)) {
            final long sunriseOffset = getDayOffsetMillis(calendar, sunriseTime);
            final long sunsetOffset = getDayOffsetMillis(calendar, sunsetTime);
            final long timeOffset = getDayOffsetMillis(calendar, time);

            // Compares times of day only, and both ends are inclusive. With sunrise at 06:30
            // (23,400,000 ms) and sunset at 19:45 (71,100,000 ms), 21:00 (75,600,000 ms) gives
            // false, while exactly 06:30 gives true.
            isDay = (timeOffset >= sunriseOffset) && (timeOffset <= sunsetOffset);
        }

        return isDay;
    }

    // This method should only be used by unit tests
    void test_setCachedWeather(final Weather weather) {
        // Replaces the model that getCachedWeatherData returns without touching the component
        // caches.
        mCachedWeather = weather;
    }
}
