/*
 * Wraps observed-condition points with the fetch and expiration times, and adds the Parcelable
 * CREATOR that Android uses to rebuild the object from a parcel.
 */
package com.amazon.weather.data;

import android.os.Parcel;

import java.util.List;

/**
 * The observed weather at a place.
 */
public class CurrentConditions extends AbstractWeatherData<CurrentConditionsDataPoint> {
    private static final long serialVersionUID = 0L;

    public CurrentConditions(long fetchTime, long expirationTime, List<CurrentConditionsDataPoint> dataPoints) {
        super(fetchTime, expirationTime, dataPoints);
    }

    /**
     * Private because only CREATOR rebuilds instances from a parcel.
     */
    private CurrentConditions(Parcel source) {
        super(source);
    }

    /**
     * Android looks up this static field by name to unparcel the type.
     */
    public static final Creator<CurrentConditions> CREATOR = new Creator<CurrentConditions>() {
        @Override
        public CurrentConditions createFromParcel(Parcel source) {
            return new CurrentConditions(source);
        }

        @Override
        public CurrentConditions[] newArray(int size) {
            return new CurrentConditions[size];
        }
    };
}
