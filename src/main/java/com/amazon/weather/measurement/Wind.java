/*
 * Holds an immutable wind reading and converts its speed between kilometers and miles per hour
 * while the direction stays as it is. The constructor admits only the two speed units, so every
 * instance, each convert result included, carries one of them.
 */
package com.amazon.weather.measurement;

import java.io.Serializable;

/**
 * A wind speed in kilometers or miles per hour, and the direction it blows from in degrees.
 */
public final class Wind implements Serializable {
    private static final long serialVersionUID = 0L;

    public static final Units DEFAULT_METRIC_UNITS = Units.KILOMETERS_PER_HOUR;
    public static final Units DEFAULT_IMPERIAL_UNITS = Units.MILES_PER_HOUR;

    private static final double KILOMETERS_PER_MILE = 1.609344;

    private final double mSpeed;
    private final Units mUnits;
    private final int mDirectionDegrees;

    public Wind(double speed, Units units, int directionDegrees) {
        if (units != Units.KILOMETERS_PER_HOUR && units != Units.MILES_PER_HOUR) {
            throw new IllegalArgumentException("Not a wind speed unit: " + units);
        }
        mSpeed = speed;
        mUnits = units;
        mDirectionDegrees = directionDegrees;
    }

    public Wind convert(Units units) {
        if (units == mUnits) {
            // Returning this instance itself works because every field is final.
            return this;
        }
        // Any target other than the current unit is taken as the other speed unit: 10 km/h becomes
        // 10 / 1.609344 ≈ 6.21 mph, and 10 mph becomes 16.09344 km/h. A non-speed target takes the
        // multiply branch, and the constructor then throws.
        double speed = units == Units.MILES_PER_HOUR ? mSpeed / KILOMETERS_PER_MILE : mSpeed * KILOMETERS_PER_MILE;
        return new Wind(speed, units, mDirectionDegrees);
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof Wind && ((Wind) o).mSpeed == mSpeed && ((Wind) o).mUnits == mUnits
                && ((Wind) o).mDirectionDegrees == mDirectionDegrees;
    }

    @Override
    public int hashCode() {
        return (Double.valueOf(mSpeed).hashCode() * 31 + mUnits.hashCode()) * 31 + mDirectionDegrees;
    }

    @Override
    public String toString() {
        return mSpeed + " " + mUnits + " from " + mDirectionDegrees;
    }
}
