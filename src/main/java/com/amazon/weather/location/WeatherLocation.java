/*
 * Wraps a WeatherLocationInfo and delegates equality, hashing, text and parceling to it. Two
 * locations are equal when their infos match on key and name, whatever their coordinates.
 */
package com.amazon.weather.location;

import android.os.Parcel;
import android.os.Parcelable;

import java.io.Serializable;

/**
 * A place to ask the weather of; two fixes in the same place give equal locations.
 */
public class WeatherLocation implements Parcelable, Serializable {
    private static final long serialVersionUID = 0L;

    private final WeatherLocationInfo mInfo;

    public WeatherLocation(WeatherLocationInfo info) {
        mInfo = info;
    }

    public WeatherLocationInfo getInfo() {
        return mInfo;
    }

    @Override
    public boolean equals(Object o) {
        // Coordinates play no part, so two fixes that give the same key and name are one location.
        return o instanceof WeatherLocation && mInfo.equals(((WeatherLocation) o).mInfo);
    }

    @Override
    public int hashCode() {
        return mInfo.hashCode();
    }

    @Override
    public String toString() {
        // This text also forms part of the weather cache key.
        return mInfo.toString();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Writes the info's fields with no wrapper, so CREATOR reads them back through the info's
        // own CREATOR.
        mInfo.writeToParcel(dest, flags);
    }

    public static final Creator<WeatherLocation> CREATOR = new Creator<WeatherLocation>() {
        @Override
        public WeatherLocation createFromParcel(Parcel source) {
            return new WeatherLocation(WeatherLocationInfo.CREATOR.createFromParcel(source));
        }

        @Override
        public WeatherLocation[] newArray(int size) {
            return new WeatherLocation[size];
        }
    };
}
