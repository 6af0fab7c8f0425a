package com.amazon.pinochle.deviceagent.producers.apps;

/**
 * When and where an app was started. Latitude and longitude stay null without a location.
 */
public class AppContext {

    private long mTimestamp;

    private Double mLatitude;

    private Double mLongitude;

    private AppStart mAppStart;

    public long getTimestamp() {
        return mTimestamp;
    }

    public void setTimestamp(long timestamp) {
        mTimestamp = timestamp;
    }

    public Double getLatitude() {
        return mLatitude;
    }

    public void setLatitude(double latitude) {
        mLatitude = latitude;
    }

    public Double getLongitude() {
        return mLongitude;
    }

    public void setLongitude(double longitude) {
        mLongitude = longitude;
    }

    public AppStart getAppStart() {
        return mAppStart;
    }

    public void setAppStart(AppStart appStart) {
        mAppStart = appStart;
    }

    @Override
    public String toString() {
        return "AppContext[timestamp=" + mTimestamp + ", latitude=" + mLatitude + ", longitude=" + mLongitude
                + ", appStart=" + mAppStart + "]";
    }
}
