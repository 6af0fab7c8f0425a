/*
 * Holds a place's current weather formatted in both units, together with its hourly forecast, and
 * switches all of it between Fahrenheit and Celsius with one call. setPreferredUnits updates this
 * object and pushes the same units into every HourlyWeather in the list. After that,
 * getTemperature at either level picks the matching Temperature. isWeatherDataStale measures the
 * fetch date against the system clock.
 */
package com.amazon.pinochle.deviceagent.producers.datasource.weather;

import com.amazon.weather.measurement.Units;

import java.util.Date;
import java.util.List;

/**
 * The weather of a place as the weather card shows it, in both temperature units, with the
 * coming hours.
 */
public class Weather {

    private final String mLocation;

    private final Temperature mFahrenheit;

    private final Temperature mCelsius;

    private final String mSceneName;

    private final int mTalkbackResId;

    private final Date mFetchDate;

    private final String mFormattedDate;

    /**
     * The caller's list itself is kept, not a copy. Hours added to it later keep the units they
     * were built with until setPreferredUnits runs again.
     */
    private final List<HourlyWeather> mHourlyForecast;

    private Units mPreferredUnits;

    public Weather(String location, Temperature fahrenheit, Temperature celsius, String sceneName, int talkbackResId,
            Date fetchDate, String formattedDate, Units preferredUnits, List<HourlyWeather> hourlyForecast) {
        mLocation = location;
        mFahrenheit = fahrenheit;
        mCelsius = celsius;
        mSceneName = sceneName;
        mTalkbackResId = talkbackResId;
        mFetchDate = fetchDate;
        mFormattedDate = formattedDate;
        mHourlyForecast = hourlyForecast;
        // Called last, so every hour takes this weather's units and the units each HourlyWeather
        // was built with are overridden. A null list throws NullPointerException here.
        setPreferredUnits(preferredUnits);
    }

    /**
     * Switches the units of this weather and of its hours.
     */
    public void setPreferredUnits(Units preferredUnits) {
        mPreferredUnits = preferredUnits;
        for (HourlyWeather hourlyWeather : mHourlyForecast) {
            hourlyWeather.setPreferredUnits(preferredUnits);
        }
    }

    /**
     * @return the temperature in the preferred units.
     */
    public Temperature getTemperature() {
        // As in HourlyWeather, any value other than CELSIUS, null included, gives Fahrenheit.
        return mPreferredUnits == Units.CELSIUS ? mCelsius : mFahrenheit;
    }

    public String getLocation() {
        return mLocation;
    }

    public String getSceneName() {
        return mSceneName;
    }

    public int getTalkbackResId() {
        return mTalkbackResId;
    }

    public Date getFetchDate() {
        return mFetchDate;
    }

    public String getFormattedDate() {
        return mFormattedDate;
    }

    public List<HourlyWeather> getHourlyForecast() {
        return mHourlyForecast;
    }

    /**
     * @return whether the data was fetched more than maxAgeMs ago, or is of unknown age.
     */
    public boolean isWeatherDataStale(long maxAgeMs) {
        // The comparison is strict: with maxAgeMs 300000, data fetched 600000 ms ago is stale, but
        // data fetched exactly 300000 ms ago is not.
        return mFetchDate == null || System.currentTimeMillis() - mFetchDate.getTime() > maxAgeMs;
    }
}
