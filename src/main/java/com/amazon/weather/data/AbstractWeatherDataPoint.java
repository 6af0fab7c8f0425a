/*
 * Base type for weather points: it holds the weather time and defines copying, unit conversion and
 * versioned externalization. Subclasses call the superclass readExternal and writeExternal first,
 * then add their own versioned block. They extend equals and hashCode beyond the time. Equality
 * requires the exact same runtime class.
 */
package com.amazon.weather.data;

import com.amazon.weather.measurement.Units;

import java.io.Externalizable;
import java.io.IOException;
import java.io.ObjectInput;
import java.io.ObjectOutput;
import java.util.Date;

/**
 * One point of weather data: an observation or the forecast of an hour or a day, at its weather
 * time.
 */
public abstract class AbstractWeatherDataPoint implements Externalizable, Cloneable {
    private static final long serialVersionUID = 0L;

    /**
     * Written ahead of the fields so a reader can check the stream's layout.
     */
    private static final int EXTERNALIZABLE_VERSION = 1;

    /** Epoch milliseconds; 0 when unset. */
    private long mWeatherTime;

    /**
     * Returns a shallow copy; the measurements it shares are immutable.
     */
    @Override
    public AbstractWeatherDataPoint clone() {
        try {
            return (AbstractWeatherDataPoint) super.clone();
        } catch (CloneNotSupportedException e) {
            // Unreachable, since the class implements Cloneable.
            throw new AssertionError(e);
        }
    }

    /**
     * Returns a copy with its measurements in the given units.
     */
    public abstract AbstractWeatherDataPoint convert(Units temperatureUnit, Units precipitationUnit, Units windUnit);

    public Date getWeatherTime() {
        // Zero stands for unset, so a time of exactly the epoch reads back as null.
        return mWeatherTime == 0 ? null : new Date(mWeatherTime);
    }

    public void setWeatherTime(Date weatherTime) {
        // A null date is stored as 0, the unset marker.
        mWeatherTime = weatherTime == null ? 0 : weatherTime.getTime();
    }

    @Override
    public void readExternal(ObjectInput input) throws IOException, ClassNotFoundException {
        int version = input.readInt();
        // Any version of 1 or more is read with the current layout, and only values below 1 are
        // rejected.
        if (version < 1) {
            throw new IOException("Invalid version number " + version + " for AbstractWeatherDataPoint.");
        }
        mWeatherTime = input.readLong();
    }

    @Override
    public void writeExternal(ObjectOutput output) throws IOException {
        output.writeInt(EXTERNALIZABLE_VERSION);
        output.writeLong(mWeatherTime);
    }

    @Override
    public boolean equals(Object object) {
        // Exact class equality keeps points of different subclasses unequal even when their times
        // match.
        return object != null && object.getClass() == getClass()
                && ((AbstractWeatherDataPoint) object).mWeatherTime == mWeatherTime;
    }

    /**
     * Hashes what equals compares: the class and the weather time.
     */
    @Override
    public int hashCode() {
        return getClass().getName().hashCode() * 31 + Long.valueOf(mWeatherTime).hashCode();
    }

    @Override
    public String toString() {
        return getClass().getSimpleName() + " time:" + getWeatherTime();
    }
}
