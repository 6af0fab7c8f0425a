/*
 * Holds an immutable temperature tied to Celsius or Fahrenheit. Conversion applies the standard
 * linear formulas, returns the same instance for the same unit, and fails for any other unit.
 */
package com.amazon.weather.measurement;

import java.io.Serializable;

/**
 * A temperature in degrees Celsius or Fahrenheit.
 */
public final class Temperature implements Serializable {
    private static final long serialVersionUID = 0L;

    public static final Units DEFAULT_METRIC_UNITS = Units.CELSIUS;
    public static final Units DEFAULT_IMPERIAL_UNITS = Units.FAHRENHEIT;

    private final double mValue;
    private final Units mUnits;

    public Temperature(double value, Units units) {
        // Rejects any other unit, null included, so every instance carries Celsius or Fahrenheit.
        if (units != Units.CELSIUS && units != Units.FAHRENHEIT) {
            throw new IllegalArgumentException("Not a temperature unit: " + units);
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

    public Temperature convert(Units units) {
        if (units == mUnits) {
            return this;
        }
        // Any target other than Fahrenheit takes the Celsius formula, and a unit outside the pair
        // then fails in the constructor. Examples: 100 °C becomes 212 °F, and 212 °F becomes 100
        // °C.
        return new Temperature(units == Units.FAHRENHEIT ? mValue * 9 / 5 + 32 : (mValue - 32) * 5 / 9, units);
    }

    @Override
    public boolean equals(Object o) {
        // Values are compared exactly, so 20 °C converted to Fahrenheit and back may not equal the
        // original.
        return o instanceof Temperature && ((Temperature) o).mValue == mValue && ((Temperature) o).mUnits == mUnits;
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
