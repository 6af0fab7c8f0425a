/*
 * Holds an immutable precipitation amount tied to either millimeters or inches. Conversion uses
 * the exact 25.4 mm per inch factor. Converting to the same unit returns the same instance; any
 * other target unit fails.
 */
package com.amazon.weather.measurement;

import java.io.Serializable;

/**
 * An amount of precipitation in millimeters or inches.
 */
public final class Precipitation implements Serializable {
    private static final long serialVersionUID = 0L;

    public static final Units DEFAULT_METRIC_UNITS = Units.MILLIMETERS;
    public static final Units DEFAULT_IMPERIAL_UNITS = Units.INCHES;

    private static final double MILLIMETERS_PER_INCH = 25.4;

    private final double mValue;
    private final Units mUnits;

    public Precipitation(double value, Units units) {
        // Rejects any other unit, null included, so every instance carries millimeters or inches.
        if (units != Units.MILLIMETERS && units != Units.INCHES) {
            throw new IllegalArgumentException("Not a precipitation unit: " + units);
        }
        mValue = value;
        mUnits = units;
    }

    public double getValue() {
        return mValue;
    }

    public Units getUnits() {
        return mUnits;
    }

    public Precipitation convert(Units units) {
        if (units == mUnits) {
            // Returns the same instance, not a copy, which is harmless because instances are
            // immutable.
            return this;
        }
        // Any target other than inches is treated as millimeters; a unit outside the pair fails in
        // the constructor. Examples: 50.8 mm becomes 2 inches, and 1 inch becomes 25.4 mm.
        return new Precipitation(units == Units.INCHES ? mValue / MILLIMETERS_PER_INCH : mValue * MILLIMETERS_PER_INCH, units);
    }

    @Override
    public boolean equals(Object o) {
        // Values are compared exactly, so a round trip through the other unit may not compare
        // equal to the original.
        return o instanceof Precipitation && ((Precipitation) o).mValue == mValue && ((Precipitation) o).mUnits == mUnits;
    }

    @Override
    public int hashCode() {
        return Double.valueOf(mValue).hashCode() * 31 + mUnits.hashCode();
    }

    @Override
    public String toString() {
        return mValue + " " + mUnits;
    }
}
