/*
 * Stores weather data under a place and locale pair. Lookup ignores expiry, so callers must check
 * freshness themselves.
 */
package com.amazon.weather.cache;

import com.amazon.weather.location.WeatherLocation;

import java.util.Locale;

/**
 * Weather data kept by place and locale; expired data is returned too.
 *
 * @param <T> the type of the data.
 */
public interface WeatherDataCache<T> {

    T get(WeatherLocation location, Locale locale);

    void put(WeatherLocation location, Locale locale, T data);
}
