/*
 * Wraps hour-by-hour forecast points with the fetch and expiration times, and adds the Parcelable
 * CREATOR that Android uses to rebuild the object from a parcel.
 */
package com.amazon.weather.data;

import android.os.Parcel;

import java.util.List;

/**
 * The forecast of the next hours at a place, hour by hour.
 */
public class HourlyForecast extends AbstractWeatherData<HourlyForecastDataPoint> {
    private static final long serialVersionUID = 0L;

    public HourlyForecast(long fetchTime, long expirationTime, List<HourlyForecastDataPoint> dataPoints) {
        super(fetchTime, expirationTime, dataPoints);
    }

    /**
     * Private because only CREATOR rebuilds instances from a parcel.
     */
    private HourlyForecast(Parcel source) {
        super(source);
    }

    /**
     * Android looks up this static field by name to unparcel the type.
     */
    public static final Creator<HourlyForecast> CREATOR = new Creator<HourlyForecast>() {
        @Override
        public HourlyForecast createFromParcel(Parcel source) {
            return new HourlyForecast(source);
        }

        @Override
        public HourlyForecast[] newArray(int size) {
            return new HourlyForecast[size];
        }
    };
}
