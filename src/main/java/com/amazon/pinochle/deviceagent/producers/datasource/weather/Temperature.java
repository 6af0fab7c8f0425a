/*
 * An immutable pair of already-formatted strings, the current value and an optional range, tagged
 * with the Units they are in. HourlyWeather and Weather keep one per unit and choose between them.
 */
package com.amazon.pinochle.deviceagent.producers.datasource.weather;

import com.amazon.weather.measurement.Units;

/**
 * A temperature as the weather card shows it, such as "72°", with the day's range such as
 * "72°/55°" where there is one.
 */
public class Temperature {

    private final String mCurrentTemperature;

    private final String mTemperatureRange;

    private final Units mUnits;

    public Temperature(String currentTemperature, String temperatureRange, Units units) {
        mCurrentTemperature = currentTemperature;
        mTemperatureRange = temperatureRange;
        mUnits = units;
    }

    public String getCurrentTemperature() {
        return mCurrentTemperature;
    }

    public String getTemperatureRange() {
        return mTemperatureRange;
    }

    public Units getUnits() {
        return mUnits;
    }

    @Override
    public String toString() {
        // Only the current value is printed, so string concatenation never shows the range.
        return mCurrentTemperature;
    }
}
