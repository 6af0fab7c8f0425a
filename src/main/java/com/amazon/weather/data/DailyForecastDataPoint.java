package com.amazon.weather.data;

import android.util.Log;

import com.amazon.weather.measurement.Condition;
import com.amazon.weather.measurement.Precipitation;
import com.amazon.weather.measurement.Temperature;
import com.amazon.weather.measurement.Units;
import com.amazon.weather.measurement.Wind;
import com.amazon.weather.util.ObjectUtil;

import java.io.IOException;
import java.io.ObjectInput;
import java.io.ObjectOutput;
import java.util.Date;

/**
 * Daily forecast.
 *
 * <p>Represents the forecast for a single day. Each DailyForecastDataPoint
 * instance includes day/night conditions and high/low temperatures,
 * sunrise/sunset and moonrise/moonset.
 *
 * @see HourlyForecastDataPoint
 */
public class DailyForecastDataPoint extends AbstractWeatherDataPoint {

    /**
     * Kept fixed so the class descriptor in the stream matches across builds. Layout changes are
     * tracked with EXTERNALIZABLE_VERSION instead.
     */
    private static final long serialVersionUID = 0L;
    private static final String TAG = DailyForecastDataPoint.class.getSimpleName();
    private static final String EMPTY_STRING = "";
    /**
     * Written right after the superclass data. readExternal rejects 1 and below and accepts
     * anything higher with only a log message.
     */
    private static final int EXTERNALIZABLE_VERSION = 2;

    private Condition mDayCondition = Condition.UNKNOWN;
    private String mDayIconDescription = EMPTY_STRING;
    private String mDayShortDescription = EMPTY_STRING;
    private String mDayLongDescription = EMPTY_STRING;
    private Condition mNightCondition = Condition.UNKNOWN;
    private String mNightIconDescription = EMPTY_STRING;
    private String mNightShortDescription = EMPTY_STRING;
    private String mNightLongDescription = EMPTY_STRING;

    private Temperature mLowTemperature;
    private Temperature mHighTemperature;
    /**
     * Times are kept as epoch milliseconds, with 0 meaning not set. The getters map 0 to null and
     * otherwise build a new Date, so changing a returned Date does not change the stored time.
     */
    private long mSunriseTime;
    private long mSunsetTime;
    private long mMoonriseTime;
    private long mMoonsetTime;

    /**
     * {@inheritDoc}
     */
    @Override
    public DailyForecastDataPoint clone() {
        return (DailyForecastDataPoint) super.clone();
    }

    /**
     * Returns an equivalent instance, with units of measurement converted to
     * default metric units.
     *
     * @return New instance in metric units.
     */
    public DailyForecastDataPoint toMetric() {
        return convert(Temperature.DEFAULT_METRIC_UNITS, Precipitation.DEFAULT_METRIC_UNITS,
                Wind.DEFAULT_METRIC_UNITS);
    }

    /**
     * Returns an equivalent instance, with units of measurement converted to
     * default imperial units.
     *
     * @return New instance in imperial units.
     */
    public DailyForecastDataPoint toImperial() {
        return convert(Temperature.DEFAULT_IMPERIAL_UNITS,
                Precipitation.DEFAULT_IMPERIAL_UNITS, Wind.DEFAULT_IMPERIAL_UNITS);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public DailyForecastDataPoint convert(Units temperatureUnit, Units precipitationUnit, Units windUnit) {

        // Only the copy is changed, never this instance. Temperatures that are null stay null in
        // the copy.
        DailyForecastDataPoint instanceCopy = clone();

        Temperature originalTemperatureValue = getHighTemperature();
        if (originalTemperatureValue != null) {
            instanceCopy.setHighTemperature(originalTemperatureValue.convert(temperatureUnit));
        }

        originalTemperatureValue = getLowTemperature();
        if (originalTemperatureValue != null) {
            instanceCopy.setLowTemperature(originalTemperatureValue.convert(temperatureUnit));
        }

        return instanceCopy;
    }

    /**
     * Returns the condition of the forecast during daytime.
     *
     * @return Condition.
     */
    public Condition getDayCondition() {
        return mDayCondition;
    }

    /**
     * Returns description of the icon representing the forecast during daytime.
     *
     * @return Icon description, may be empty string.
     */
    public String getDayIconDescription() {
        return mDayIconDescription;
    }

    /**
     * Returns short summary description of the forecast during daytime.
     *
     * @return Short description, may be empty string.
     */
    public String getDayShortDescription() {
        return mDayShortDescription;
    }

    /**
     * Returns long summary description of the forecast during daytime.
     *
     * @return Long description, may be empty string.
     */
    public String getDayLongDescription() {
        return mDayLongDescription;
    }

    /**
     * Returns the condition of the forecast during nighttime.
     *
     * @return Condition.
     */
    public Condition getNightCondition() {
        return mNightCondition;
    }

    /**
     * Returns description of the icon representing the forecast during nighttime.
     *
     * @return Icon description, may be empty string.
     */
    public String getNightIconDescription() {
        return mNightIconDescription;
    }

    /**
     * Returns short summary description of the forecast during nighttime.
     *
     * @return Short description, may be empty string.
     */
    public String getNightShortDescription() {
        return mNightShortDescription;
    }

    /**
     * Returns long summary description of the forecast during nighttime.
     *
     * @return Long description, may be empty string.
     */
    public String getNightLongDescription() {
        return mNightLongDescription;
    }

    /**
     * Returns low temperature for this day's forecast.
     *
     * @return Temperature value, or null.
     */
    public Temperature getLowTemperature() {
        return mLowTemperature;
    }

    /**
     * Returns high temperature for this day's forecast.
     *
     * @return Temperature value, or null.
     */
    public Temperature getHighTemperature() {
        return mHighTemperature;
    }

    /**
     * Returns sunrise time for the day and geographic location of this forecast.
     *
     * <p>This method will return null unless a sunrise time value has been set.
     *
     * @return Time instance representing the sunrise, or null.
     */
    public Date getSunRiseTime() {
        // A time set to the epoch itself (0 ms) is indistinguishable from an unset one and also
        // reads back as null.
        return (mSunriseTime != 0) ? new Date(mSunriseTime) : null;
    }

    /**
     * Returns sunset time for the day and geographic location of this forecast.
     *
     * <p>This method will return null unless a sunset time value has been set.
     *
     * @return Time instance representing the sunset, or null.
     */
    public Date getSunSetTime() {
        return (mSunsetTime != 0) ? new Date(mSunsetTime) : null;
    }

    /**
     * Returns moonrise time for the day and geographic location of this forecast.
     *
     * <p>This method will return null unless a moonrise time value has been set.
     *
     * @return Time instance representing the moonrise, or null.
     */
    public Date getMoonRiseTime() {
        return (mMoonriseTime != 0) ? new Date(mMoonriseTime) : null;
    }

    /**
     * Returns moonset time for the day and geographic location of this forecast.
     *
     * <p>This method will return null unless a moonset time value has been set.
     *
     * @return Time instance representing the moonset, or null.
     */
    public Date getMoonSetTime() {
        return (mMoonsetTime != 0) ? new Date(mMoonsetTime) : null;
    }

    public void setDayCondition(Condition condition) {

        // Null maps to UNKNOWN so this field is never null. equals, hashCode and writeExternal
        // call methods on it without a check.
        mDayCondition = (condition == null) ? Condition.UNKNOWN : condition;
    }

    public void setDayIconDescription(String iconDescription) {

        // Null maps to the empty string for the same reason: equals, hashCode and writeUTF need a
        // non-null value.
        mDayIconDescription = (iconDescription == null) ? EMPTY_STRING : iconDescription;
    }

    /**
     * Set a short textual description of the daytime forecast.
     *
     * @param description Textual description of the daytime forecast
     */
    public void setDayShortDescription(String description) {
        mDayShortDescription = (description == null) ? EMPTY_STRING : description;
    }

    /**
     * Set a long textual description of the daytime forecast.
     *
     * @param description Textual description of the daytime forecast
     */
    public void setDayLongDescription(String description) {
        mDayLongDescription = (description == null) ? EMPTY_STRING : description;
    }

    public void setNightCondition(Condition condition) {

        mNightCondition = (condition == null) ? Condition.UNKNOWN : condition;
    }

    public void setNightIconDescription(String iconDescription) {

        mNightIconDescription = (iconDescription == null) ? EMPTY_STRING : iconDescription;
    }

    /**
     * Set a short textual description of the nighttime forecast.
     *
     * @param description Textual description of the nighttime forecast
     */
    public void setNightShortDescription(String description) {
        mNightShortDescription = (description == null) ? EMPTY_STRING : description;
    }

    /**
     * Set a long textual description of the nighttime forecast.
     *
     * @param description Textual description of the nighttime forecast
     */
    public void setNightLongDescription(String description) {
        mNightLongDescription = (description == null) ? EMPTY_STRING : description;
    }

    public void setLowTemperature(Temperature temperature) {
        mLowTemperature = temperature;
    }

    public void setHighTemperature(Temperature temperature) {
        mHighTemperature = temperature;
    }

    /**
     * Set a date/time for sunrise.
     *
     * @param time Sunrise
     */
    public void setSunRiseTime(Date time) {
        // A null argument throws NullPointerException, so these setters cannot clear a time once
        // it is set.
        mSunriseTime = time.getTime();
    }

    /**
     * Set a date/time for sunset.
     *
     * @param time Sunset
     */
    public void setSunSetTime(Date time) {
        mSunsetTime = time.getTime();
    }

    /**
     * Set a date/time for moonrise.
     *
     * @param time Moonrise
     */
    public void setMoonRiseTime(Date time) {
        mMoonriseTime = time.getTime();
    }

    /**
     * Set a date/time for moonset.
     *
     * @param time Moonset
     */
    public void setMoonSetTime(Date time) {
        mMoonsetTime = time.getTime();
    }

    /**
     * {@inheritDoc}
     * @exception java.io.IOException Parsing error.
     */
    @Override
    public void readExternal(ObjectInput input) throws IOException, ClassNotFoundException {

        // The superclass data comes first in the stream, matching writeExternal, so the int read
        // next is this class's own version number.
        super.readExternal(input);

        int version = input.readInt();

        // Versions below 1 are never written by this class and are treated as bad input. Versions
        // above EXTERNALIZABLE_VERSION are only logged, and reading goes on.
        if (version < 1) {
            throw new IOException(String.format("Invalid version number %d for class %s.",
                    version, getClass().getSimpleName()));
        } else if (version > EXTERNALIZABLE_VERSION) {
            Log.d(TAG, String.format("Deserializing instance of %s from future version number %d.",
                    getClass().getSimpleName(), version));
        }

        // Version 1 is rejected after the range check, so only version 2 or newer gets past this
        // point. A newer stream is read as if it had the version 2 layout below, which only lines
        // up if later versions add their fields after these.
        if (version == 1) {
            // Version 1 instances cannot be read.
            throw new IOException(String.format("Deserializing v%d %s is not supported.",
                    version, getClass().getSimpleName()));
        }

        // Order of the deserialized property values is strongly dependent
        // on the order in which they are written below.

        try {
            String name = input.readUTF();
            // readUTF never yields null, so only a name with no matching constant reaches the
            // catch. valueOf is case sensitive, so "sunny" does not match a constant named SUNNY.
            mDayCondition = Condition.valueOf(name);
        } catch (IllegalArgumentException e) {
            // Unknown condition names fall back to UNKNOWN.
            mDayCondition = Condition.UNKNOWN;
        }

        mDayIconDescription = input.readUTF();
        mDayShortDescription = input.readUTF();
        mDayLongDescription = input.readUTF();

        try {
            String name = input.readUTF();
            mNightCondition = Condition.valueOf(name);
        } catch (IllegalArgumentException e) {
            // Unknown condition names fall back to UNKNOWN.
            mNightCondition = Condition.UNKNOWN;
        }

        mNightIconDescription = input.readUTF();
        mNightShortDescription = input.readUTF();
        mNightLongDescription = input.readUTF();

        mLowTemperature = (Temperature) input.readObject();
        mHighTemperature = (Temperature) input.readObject();

        mSunriseTime = input.readLong();
        mSunsetTime = input.readLong();
        mMoonriseTime = input.readLong();
        mMoonsetTime = input.readLong();
    }

    /**
     * {@inheritDoc}
     * @exception java.io.IOException Parsing error.
     */
    @Override
    public void writeExternal(ObjectOutput output) throws IOException {

        super.writeExternal(output);

        // EXTERNALIZABLE_VERSION must change whenever the fields written below change in number,
        // type or order. readExternal reads the same sequence and has no other way to tell layouts
        // apart.
        output.writeInt(EXTERNALIZABLE_VERSION);

        // Conditions are stored by enum name, not ordinal, so reordering the Condition constants
        // leaves old streams readable. A renamed or removed constant reads back as UNKNOWN.
        output.writeUTF(mDayCondition.name());
        // writeUTF throws on null, so these fields rely on the initializers and setters never
        // storing null. A string longer than 65535 bytes of modified UTF-8 also fails to write.
        output.writeUTF(mDayIconDescription);
        output.writeUTF(mDayShortDescription);
        output.writeUTF(mDayLongDescription);

        output.writeUTF(mNightCondition.name());
        output.writeUTF(mNightIconDescription);
        output.writeUTF(mNightShortDescription);
        output.writeUTF(mNightLongDescription);

        // Temperatures go through writeObject because either may be null. readObject returns the
        // null back in the same slot.
        output.writeObject(mLowTemperature);
        output.writeObject(mHighTemperature);

        // Zero is the unset marker for these times and is written as is, so an unset time stays
        // unset after a round trip.
        output.writeLong(mSunriseTime);
        output.writeLong(mSunsetTime);
        output.writeLong(mMoonriseTime);
        output.writeLong(mMoonsetTime);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public boolean equals(Object object) {

        if (object == this) {
            return true;
        }

        // Any object that is not a DailyForecastDataPoint is compared by the superclass rule
        // alone.
        if (!(object instanceof DailyForecastDataPoint)) {

            // Not comparing with another DailyForecastDataPoint instance, defer to the superclass.

            return super.equals(object);
        }

        DailyForecastDataPoint other = (DailyForecastDataPoint) object;

        // Strings and conditions are compared directly because the setters never store null in
        // them. The temperatures may be null and need the null-safe helper. The superclass compares
        // the forecast date.
        return (super.equals(other) &&
        		mDayCondition == other.mDayCondition &&
        		mDayIconDescription.equals(other.mDayIconDescription) &&
        		mDayShortDescription.equals(other.mDayShortDescription) &&
        		mDayLongDescription.equals(other.mDayLongDescription) &&
        		mNightCondition == other.mNightCondition &&
        		mNightIconDescription.equals(other.mNightIconDescription) &&
        		mNightShortDescription.equals(other.mNightShortDescription) &&
        		mNightLongDescription.equals(other.mNightLongDescription) &&
        		ObjectUtil.nullSafeEquals(mLowTemperature, other.mLowTemperature) &&
        		ObjectUtil.nullSafeEquals(mHighTemperature, other.mHighTemperature) &&
        		mSunriseTime == other.mSunriseTime &&
        		mSunsetTime == other.mSunsetTime &&
        		mMoonriseTime == other.mMoonriseTime &&
        		mMoonsetTime == other.mMoonsetTime);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public int hashCode() {

        // Each step multiplies by 31 and adds the next field's hash, so the field order here fixes
        // the result. A long hashes as (int)(t ^ (t >>> 32)), which for 1000 ms gives 1000.
        int result = super.hashCode();

        result = result * 31 + mDayCondition.hashCode();
        result = result * 31 + mDayIconDescription.hashCode();
        result = result * 31 + mDayShortDescription.hashCode();
        result = result * 31 + mDayLongDescription.hashCode();

        result = result * 31 + mNightCondition.hashCode();
        result = result * 31 + mNightIconDescription.hashCode();
        result = result * 31 + mNightShortDescription.hashCode();
        result = result * 31 + mNightLongDescription.hashCode();

        result = result * 31 + ObjectUtil.nullSafeHashCode(mLowTemperature);
        result = result * 31 + ObjectUtil.nullSafeHashCode(mHighTemperature);

        result = result * 31 + Long.valueOf(mSunriseTime).hashCode();
        result = result * 31 + Long.valueOf(mSunsetTime).hashCode();
        result = result * 31 + Long.valueOf(mMoonriseTime).hashCode();
        result = result * 31 + Long.valueOf(mMoonsetTime).hashCode();

        return result;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public String toString() {

        StringBuilder tmp = new StringBuilder(super.toString());

        tmp.append(" day: {");
        tmp.append(String.format(" condition:%s", mDayCondition));
        tmp.append(String.format(" icon description:'%s'", mDayIconDescription));
        tmp.append(String.format(" short description:'%s'", mDayShortDescription));
        tmp.append(String.format(" long description:'%s'", mDayLongDescription));
        tmp.append(" } night: {");
        tmp.append(String.format(" condition:%s", mNightCondition));
        tmp.append(String.format(" icon description:'%s'", mNightIconDescription));
        tmp.append(String.format(" short description:'%s'", mNightShortDescription));
        tmp.append(String.format(" long description:'%s'", mNightLongDescription));
        tmp.append(" }");
        tmp.append(String.format(" low temperature:%s", ObjectUtil.nullSafeToString(mLowTemperature)));
        tmp.append(String.format(" high temperature:%s", ObjectUtil.nullSafeToString(mHighTemperature)));
        // Unlike the getters, this does not skip unset times, so a zero time prints as the epoch
        // date in the default time zone.
        tmp.append(String.format(" sunrise:%s", new Date(mSunriseTime)));
        tmp.append(String.format(" sunset:%s", new Date(mSunsetTime)));
        tmp.append(String.format(" moonrise:%s", new Date(mMoonriseTime)));
        tmp.append(String.format(" moonset:%s", new Date(mMoonsetTime)));

        return tmp.toString();
    }
}
