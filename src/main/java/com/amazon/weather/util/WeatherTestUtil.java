/*
 * Holds one fixed WeatherLocation, built from an id, a display name and coordinates, for code that
 * needs a place without asking the device where it is.
 */
package com.amazon.weather.util;

import com.amazon.weather.location.WeatherLocation;
import com.amazon.weather.location.WeatherLocationInfo;

/**
 * Places used where no real location is wanted, such as retail demo mode.
 */
public final class WeatherTestUtil {

    public static final WeatherLocation SEATTLE_LOCATION =
            new WeatherLocation(new WeatherLocationInfo("seattle-wa", "Seattle, WA", 47.6062, -122.3321));

    private WeatherTestUtil() {
    }
}
