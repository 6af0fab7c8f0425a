/*
 * Marks which unit a measurement's number is in; Wind accepts only its two speed constants.
 */
package com.amazon.weather.measurement;

/**
 * Units of the weather measurements: temperature, precipitation and wind speed.
 */
public enum Units {
    CELSIUS, FAHRENHEIT, MILLIMETERS, INCHES, KILOMETERS_PER_HOUR, MILES_PER_HOUR
}
