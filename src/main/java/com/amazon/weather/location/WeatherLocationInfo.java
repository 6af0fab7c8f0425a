/*
 * Holds a place's key, name, latitude and longitude. Equality and hashing use only the key and
 * name, so the coordinates do not count toward identity. The parcel format is the two strings
 * followed by the two doubles, and CREATOR reads them back in that same order.
 */
package com.amazon.weather.location;

import android.os.Parcel;
import android.os.Parcelable;

import java.io.Serializable;

/**
 * A place the weather service knows: its key, display name and coordinates.
 */
public class WeatherLocationInfo implements Parcelable, Serializable {
    private static final long serialVersionUID = 0L;

    private final String mKey;
    private final String mName;
    private final double mLatitude;
    private final double mLongitude;

    public WeatherLocationInfo(String key, String name, double latitude, double longitude) {
        mKey = key;
        mName = name;
        mLatitude = latitude;
        mLongitude = longitude;
    }

    public String getKey() {
        return mKey;
    }

    public String getName() {
        return mName;
    }

    public double getLatitude() {
        return mLatitude;
    }

    public double getLongitude() {
        return mLongitude;
    }

    @Override
    public boolean equals(Object o) {
        // String.valueOf turns null into the text "null". Two null keys therefore compare equal,
        // and so do a null key and the literal key "null".
        return o instanceof WeatherLocationInfo && String.valueOf(mKey).equals(String.valueOf(((WeatherLocationInfo) o).mKey))
                && String.valueOf(mName).equals(String.valueOf(((WeatherLocationInfo) o).mName));
    }

    @Override
    public int hashCode() {
        // Hashes the same null-mapped strings that equals compares, so equal infos hash alike.
        return String.valueOf(mKey).hashCode() * 31 + String.valueOf(mName).hashCode();
    }

    @Override
    public String toString() {
        // Produces text like "name (key)". It shows "null" for missing parts.
        return mName + " (" + mKey + ")";
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The order written here must match the reads in CREATOR.
        dest.writeString(mKey);
        dest.writeString(mName);
        dest.writeDouble(mLatitude);
        dest.writeDouble(mLongitude);
    }

    public static final Creator<WeatherLocationInfo> CREATOR = new Creator<WeatherLocationInfo>() {
        @Override
        public WeatherLocationInfo createFromParcel(Parcel source) {
            // Java evaluates the arguments left to right, so the key, name, latitude and longitude
            // are read in the order they were written.
            return new WeatherLocationInfo(source.readString(), source.readString(), source.readDouble(), source.readDouble());
        }

        @Override
        public WeatherLocationInfo[] newArray(int size) {
            return new WeatherLocationInfo[size];
        }
    };
}
