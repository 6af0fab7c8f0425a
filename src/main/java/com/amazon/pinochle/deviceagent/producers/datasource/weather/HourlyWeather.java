/*
 * Holds one hour of forecast already formatted in both Fahrenheit and Celsius, with its scene name
 * and time. A mutable preferred unit picks which Temperature getTemperature returns.
 * Weather.setPreferredUnits calls setPreferredUnits on every hour, so the whole forecast switches
 * units together.
 */
package com.amazon.pinochle.deviceagent.producers.datasource.weather;

import com.amazon.weather.measurement.Units;

import java.util.Date;

/**
 * The forecast of one hour as the weather card shows it, in both temperature units.
 */
public class HourlyWeather {

    private final Temperature mFahrenheit;

    private final Temperature mCelsius;

    private final String mSceneName;

    private final Date mTime;

    private final String mFormattedTime;

    /**
     * The only mutable field; it decides which of the two temperatures getTemperature returns.
     */
    private Units mPreferredUnits;

    public HourlyWeather(Temperature fahrenheit, Temperature celsius, String sceneName, Date time,
            String formattedTime, Units preferredUnits) {
        mFahrenheit = fahrenheit;
        mCelsius = celsius;
        mSceneName = sceneName;
        mTime = time;
        mFormattedTime = formattedTime;
        mPreferredUnits = preferredUnits;
    }

    public void setPreferredUnits(Units preferredUnits) {
        mPreferredUnits = preferredUnits;
    }

    /**
     * @return the temperature in the preferred units.
     */
    public Temperature getTemperature() {
        // Any value other than CELSIUS, including null, gives the Fahrenheit temperature.
        return mPreferredUnits == Units.CELSIUS ? mCelsius : mFahrenheit;
    }

    public String getSceneName() {
        return mSceneName;
    }

    public Date getTime() {
        return mTime;
    }

    public String getFormattedTime() {
        return mFormattedTime;
    }
}
