/*
 * Holds the points of one weather answer, its fetch time and its expiration time, all fixed at
 * construction. Subclasses only choose the point type and add the Android CREATOR. A parcel and
 * the parcel constructor must agree on the order: fetch time, expiration time, then the point list
 * as one serialized object.
 */
package com.amazon.weather.data;

import android.os.Parcel;
import android.os.Parcelable;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * Weather data the weather service answers with: its points, when it was fetched and until when
 * it is valid. A parcel holds the two times, then the points as a serialized list.
 *
 * @param <P> the type of the points.
 */
public abstract class AbstractWeatherData<P extends AbstractWeatherDataPoint> implements Parcelable, Serializable {
    private static final long serialVersionUID = 0L;

    private final long mFetchTime;
    private final long mExpirationTime;
    private final ArrayList<P> mDataPoints;

    protected AbstractWeatherData(long fetchTime, long expirationTime, List<P> dataPoints) {
        mFetchTime = fetchTime;
        mExpirationTime = expirationTime;
        // Copies the given list, so later changes to the caller's list do not reach this object.
        mDataPoints = new ArrayList<P>(dataPoints);
    }

    @SuppressWarnings("unchecked")
    protected AbstractWeatherData(Parcel source) {
        // Reads in the order writeToParcel writes. Java evaluates the arguments left to right, so
        // the two longs land in the right fields.
        this(source.readLong(), source.readLong(), (ArrayList<P>) source.readSerializable());
    }

    public List<P> getDataPoints() {
        // Returns the held list itself, not a copy.
        return mDataPoints;
    }

    public Date getFetchTime() {
        return new Date(mFetchTime);
    }

    public boolean isExpired() {
        // Data counts as expired from the expiration instant itself onward.
        return System.currentTimeMillis() >= mExpirationTime;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(mFetchTime);
        dest.writeLong(mExpirationTime);
        dest.writeSerializable(mDataPoints);
    }
}
