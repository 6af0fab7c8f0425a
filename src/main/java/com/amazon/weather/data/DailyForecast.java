/*
 * Wraps day-by-day forecast points with the fetch and expiration times, and adds the Parcelable
 * CREATOR that Android uses to rebuild the object from a parcel.
 */
package com.amazon.weather.data;

import android.os.Parcel;

import java.util.List;

/**
 * The forecast of the next days at a place, day by day.
 */
public class DailyForecast extends AbstractWeatherData<DailyForecastDataPoint> {
    private static final long serialVersionUID = 0L;

    public DailyForecast(long fetchTime, long expirationTime, List<DailyForecastDataPoint> dataPoints) {
        super(fetchTime, expirationTime, dataPoints);
    }

    /**
     * Private because only CREATOR rebuilds instances from a parcel.
     */
    private DailyForecast(Parcel source) {
        super(source);
    }

    /**
     * Android looks up this static field by name to unparcel the type.
     */
    public static final Creator<DailyForecast> CREATOR = new Creator<DailyForecast>() {
        @Override
        public DailyForecast createFromParcel(Parcel source) {
            return new DailyForecast(source);
        }

        @Override
        public DailyForecast[] newArray(int size) {
            return new DailyForecast[size];
        }
    };
}
