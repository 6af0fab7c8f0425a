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

/**
 * Hourly forecast.
 *
 * <p>Represents the forecast for a single hour. Each HourlyForecastDataPoint
 * instance includes hourly temperature and precipitation details and other
 * relevant weather metrics for an hour of the day.
 *
 * @see DailyForecastDataPoint
 */
public class HourlyForecastDataPoint extends AbstractWeatherDataPoint {

    /**
     * Kept fixed so the class descriptor in the stream matches across builds. Layout changes are
     * tracked with EXTERNALIZABLE_VERSION instead.
     */
    private static final long serialVersionUID = 0L;
    private static final String TAG = HourlyForecastDataPoint.class.getSimpleName();
    private static final String EMPTY_STRING = "";
    /**
     * -1 marks humidity and UV index as not set. Both setters reject negative values, so once set,
     * a value cannot be returned to this marker through them.
     */
    private static final double INVALID_HUMIDITY = -1.0d;
    private static final int INVALID_UV_INDEX = -1;
    /**
     * Written right after the superclass data. readExternal rejects 1 and below and accepts
     * anything higher with only a log message.
     */
    private static final int EXTERNALIZABLE_VERSION = 2;

    private Condition mCondition = Condition.UNKNOWN;
    private String mDescription = EMPTY_STRING;
    private Temperature mTemperature;
    private Temperature mRealFeelTemperature;
    private Precipitation mTotalPrecipitation;
    private Precipitation mRainPrecipitation;
    private Precipitation mSnowPrecipitation;
    private Precipitation mIcePrecipitation;
    private Wind mWind;
    private double mHumidity = INVALID_HUMIDITY;
    private int mUvIndex = INVALID_UV_INDEX;

    /**
     * {@inheritDoc}
     */
    @Override
    public HourlyForecastDataPoint clone() {
        return (HourlyForecastDataPoint) super.clone();
    }

    /**
     * Returns an equivalent instance, with units of measurement converted to
     * default metric units.
     *
     * @return New instance in metric units.
     */
    public HourlyForecastDataPoint toMetric() {
        return convert(Temperature.DEFAULT_METRIC_UNITS, Precipitation.DEFAULT_METRIC_UNITS,
                Wind.DEFAULT_METRIC_UNITS);
    }

    /**
     * Returns an equivalent instance, with units of measurement converted to
     * default imperial units.
     *
     * @return New instance in imperial units.
     */
    public HourlyForecastDataPoint toImperial() {
        return convert(Temperature.DEFAULT_IMPERIAL_UNITS,
                Precipitation.DEFAULT_IMPERIAL_UNITS, Wind.DEFAULT_IMPERIAL_UNITS);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public HourlyForecastDataPoint convert(Units temperatureUnit, Units precipitationUnit, Units windUnit) {

        // Only the copy is changed, never this instance. Each of the seven measurements is
        // converted with the unit for its kind, and any that are null stay null.
        HourlyForecastDataPoint instanceCopy = clone();

        Temperature originalTemperatureValue = getTemperature();
        if (originalTemperatureValue != null) {
            instanceCopy.setTemperature(originalTemperatureValue.convert(temperatureUnit));
        }

        originalTemperatureValue = getRealFeelTemperature();
        if (originalTemperatureValue != null) {
            instanceCopy.setRealFeelTemperature(originalTemperatureValue.convert(temperatureUnit));
        }

        Precipitation originalPrecipitationValue = getTotalPrecipitation();
        if (originalPrecipitationValue != null) {
            instanceCopy.setTotalPrecipitation(originalPrecipitationValue.convert(precipitationUnit));
        }

        originalPrecipitationValue = getRainPrecipitation();
        if (originalPrecipitationValue != null) {
            instanceCopy.setRainPrecipitation(originalPrecipitationValue.convert(precipitationUnit));
        }

        originalPrecipitationValue = getSnowPrecipitation();
        if (originalPrecipitationValue != null) {
            instanceCopy.setSnowPrecipitation(originalPrecipitationValue.convert(precipitationUnit));
        }

        originalPrecipitationValue = getIcePrecipitation();
        if (originalPrecipitationValue != null) {
            instanceCopy.setIcePrecipitation(originalPrecipitationValue.convert(precipitationUnit));
        }

        Wind originalWindValue = getWind();
        if (originalWindValue != null) {
            instanceCopy.setWind(originalWindValue.convert(windUnit));
        }

        return instanceCopy;
    }

    /**
     * Returns the weather condition for this hour's forecast.
     *
     * @return Condition enum constant.
     */
    public Condition getCondition() {
        return mCondition;
    }

    /**
     * Returns a short summary description of the weather conditions expected
     * for this hour.
     *
     * @return Short description, may be empty string.
     */
    public String getDescription() {
        return mDescription;
    }

    /**
     * Returns the temperature forecast for this hour.
     *
     * @return Temperature value, or null.
     */
    public Temperature getTemperature() {
        return mTemperature;
    }

    /**
     * Returns the real feel temperature forecast for this hour.
     *
     * <p>This method will return null when a value for the real feel temperature
     * has not been set.
     *
     * @return Real feel temperature value, or null if not available.
     */
    public Temperature getRealFeelTemperature() {
        return mRealFeelTemperature;
    }

    /**
     * Returns total forecast precipitation for this hour.
     *
     * @return instance representing the provided precipitation value, or null.
     */
    public Precipitation getTotalPrecipitation() {
        return mTotalPrecipitation;
    }

    /**
     * Returns rain precipitation forecast for this hour.
     *
     * <p>This method will return null unless a value for rain precipitation
     * has been set.
     *
     * @return instance representing the provided precipitation value, or null
     * if not available.
     */
    public Precipitation getRainPrecipitation() {
        return mRainPrecipitation;
    }

    /**
     * Returns snow precipitation forecast for this hour.
     *
     * <p>This method will return null unless a value for snow precipitation
     * has been set.
     *
     * @return instance representing the provided precipitation value, or null
     * if not available.
     */
    public Precipitation getSnowPrecipitation() {
        return mSnowPrecipitation;
    }

    /**
     * Returns ice precipitation forecast for this hour.
     *
     * <p>This method will return null unless a value for ice precipitation
     * has been set.
     *
     * @return instance representing the provided precipitation value, or null
     * if not available.
     */
    public Precipitation getIcePrecipitation() {
        return mIcePrecipitation;
    }

    /**
     * Returns an object describing wind conditions expected for this hour.
     *
     * @return Wind instance, or null.
     */
    public Wind getWind() {
        return mWind;
    }

    /**
     * Returns the relative humidity forecast for this hour.
     *
     * @return Relative humidity forecast in 0..100 range, or -1 when the
     * value has not been set.
     */
    public double getHumidity() {
        return mHumidity;
    }

    /**
     * Returns UV index forecast for this hour.
     *
     * @return UV index forecast of 0 or greater, or -1 when the value has
     * not been set.
     */
    public int getUvIndex() {
        return mUvIndex;
    }

    /**
     * Sets forecast weather condition.
     *
     * @param code Weather condition.
     */
    public void setCondition(Condition code) {
        // Null maps to UNKNOWN so this field is never null. equals, hashCode and writeExternal
        // call methods on it without a check.
        mCondition = (code == null) ? Condition.UNKNOWN : code;
    }

    /**
     * Sets forecast text description.
     *
     * @param description Weather description.
     */
    public void setDescription(String description) {
    	// Null maps to the empty string so equals, hashCode and writeUTF always get a non-null
    	// value.
    	mDescription = (description == null) ? EMPTY_STRING : description;
    }

    /**
     * Sets forecast temperature.
     *
     * @param temperature instance representing the forecast temperature.
     */
    public void setTemperature(Temperature temperature) {
        mTemperature = temperature;
    }

    /**
     * Sets forecast real feel temperature.
     *
     * @param temperature instance representing the forecast real feel temperature.
     */
    public void setRealFeelTemperature(Temperature temperature) {
        mRealFeelTemperature = temperature;
    }

    /**
     * Sets forecast total precipitation.
     *
     * @param precipitation instance representing the forecast precipitation.
     */
    public void setTotalPrecipitation(Precipitation precipitation) {
        mTotalPrecipitation = precipitation;
    }

    /**
     * Sets forecast rain precipitation.
     *
     * @param precipitation instance representing the forecast rain precipitation.
     */
    public void setRainPrecipitation(Precipitation precipitation) {
        mRainPrecipitation = precipitation;
    }

    /**
     * Sets forecast snow precipitation.
     *
     * @param precipitation instance representing the forecast snow precipitation.
     */
    public void setSnowPrecipitation(Precipitation precipitation) {
        mSnowPrecipitation = precipitation;
    }

    /**
     * Sets forecast ice precipitation.
     *
     * @param precipitation instance representing the forecast ice precipitation.
     */
    public void setIcePrecipitation(Precipitation precipitation) {
        mIcePrecipitation = precipitation;
    }

    /**
     * Sets forecast wind conditions.
     *
     * @param wind Wind instance.
     */
    public void setWind(Wind wind) {
        mWind = wind;
    }

    /**
     * Sets forecast relative humidity.
     *
     * @param humidity Relative humidity percentage in 0..100 range.
     */
    public void setHumidity(double humidity) {

        // The range is inclusive: 0 and 100 are accepted, while 100.5 or -0.5 throws.
        if (humidity < 0 || humidity > 100) {
            throw new IllegalArgumentException(
                    String.format("Relative humidity value %f outside of valid range 0..100.", humidity));
        }

        mHumidity = humidity;
    }

    /**
     * Sets forecast UV index.
     *
     * @param uvIndex UV index, 0 or greater.
     */
    public void setUvIndex(int uvIndex) {

        // Only the lower bound is checked, so values above 11 are accepted.
        if (uvIndex < 0) {
            throw new IllegalArgumentException(
                    String.format("UV index value %d outside of valid range 0..11+.", uvIndex));
        }

        mUvIndex = uvIndex;
    }

    /**
     * {@inheritDoc}
     * @exception java.io.IOException Parsing error.
     */
    @Override
    public void readExternal(ObjectInput input) throws IOException, ClassNotFoundException {

        // The superclass data comes first, matching writeExternal, so the int read next is this
        // class's own version.
        super.readExternal(input);

        int version = input.readInt();

        // Versions below 1 are never written by this class and count as bad input. Versions above
        // EXTERNALIZABLE_VERSION are only logged, and reading goes on.
        if (version < 1) {
            throw new IOException(String.format("Invalid version number %d for class %s.",
                    version, getClass().getSimpleName()));
        } else if (version > EXTERNALIZABLE_VERSION) {
            Log.d(TAG, String.format("Deserializing instance of %s from future version number %d.",
                    getClass().getSimpleName(), version));
        }

        // Version 1 is rejected after the range check, so only version 2 or newer reaches the
        // field reads. A newer stream is read with the version 2 layout below, which only lines up
        // if later versions add their fields after these.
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
            // catch. valueOf is case sensitive.
            mCondition = Condition.valueOf(name);
        } catch (IllegalArgumentException e) {
            // Unknown condition names fall back to UNKNOWN.
            mCondition = Condition.UNKNOWN;
        }

        mDescription = input.readUTF();

        mTemperature = (Temperature) input.readObject();
        mRealFeelTemperature = (Temperature) input.readObject();
        mTotalPrecipitation = (Precipitation) input.readObject();
        mRainPrecipitation = (Precipitation) input.readObject();
        mSnowPrecipitation = (Precipitation) input.readObject();
        mIcePrecipitation = (Precipitation) input.readObject();
        mWind = (Wind) input.readObject();

        mHumidity = input.readDouble();
        mUvIndex = input.readInt();
    }

    /**
     * {@inheritDoc}
     * @exception java.io.IOException Parsing error.
     */
    @Override
    public void writeExternal(ObjectOutput output) throws IOException {

        super.writeExternal(output);

        // EXTERNALIZABLE_VERSION must change whenever the fields below change in number, type or
        // order. readExternal reads them in exactly this sequence.
        output.writeInt(EXTERNALIZABLE_VERSION);

        // Stored by enum name rather than ordinal, so reordering Condition constants leaves old
        // streams readable. A renamed constant reads back as UNKNOWN.
        output.writeUTF(mCondition.name());
        // writeUTF throws on null, so this relies on setDescription and the initializer never
        // storing null.
        output.writeUTF(mDescription);

        // Measurements go through writeObject because any of them may be null, and readObject
        // returns that null in the same slot. The seven calls must stay in the same order as in
        // readExternal.
        output.writeObject(mTemperature);
        output.writeObject(mRealFeelTemperature);
        output.writeObject(mTotalPrecipitation);
        output.writeObject(mRainPrecipitation);
        output.writeObject(mSnowPrecipitation);
        output.writeObject(mIcePrecipitation);
        output.writeObject(mWind);

        // Humidity and UV index are written even when unset, so -1 survives a round trip.
        // readExternal stores them as read, without the range checks the setters apply.
        output.writeDouble(mHumidity);
        output.writeInt(mUvIndex);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public boolean equals(Object object) {

        if (object == this) {
            return true;
        }

        // Any object that is not an HourlyForecastDataPoint is compared by the superclass rule
        // alone.
        if (!(object instanceof HourlyForecastDataPoint)) {

            // Not comparing with another HourlyForecastDataPoint instance, defer to the superclass.

            return super.equals(object);
        }

        HourlyForecastDataPoint other = (HourlyForecastDataPoint) object;

        // Condition and description are compared directly because the setters never store null.
        // Humidity is compared with ==, so two points that both hold the unset -1 are equal. The
        // superclass compares the forecast time.
        return  super.equals(other) &&
        		mCondition == other.mCondition &&
        		mDescription.equals(other.mDescription) &&
        		ObjectUtil.nullSafeEquals(mTemperature, other.mTemperature) &&
        		ObjectUtil.nullSafeEquals(mRealFeelTemperature, other.mRealFeelTemperature) &&
        		ObjectUtil.nullSafeEquals(mTotalPrecipitation, other.mTotalPrecipitation) &&
        		ObjectUtil.nullSafeEquals(mRainPrecipitation, other.mRainPrecipitation) &&
        		ObjectUtil.nullSafeEquals(mSnowPrecipitation, other.mSnowPrecipitation) &&
        		ObjectUtil.nullSafeEquals(mIcePrecipitation, other.mIcePrecipitation) &&
        		ObjectUtil.nullSafeEquals(mWind, other.mWind) &&
        		mHumidity == other.mHumidity &&
        		mUvIndex == other.mUvIndex;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public int hashCode() {

        // Each step multiplies by 31 and adds the next field's hash, so reordering these lines
        // changes every resulting value.
        int result = super.hashCode();

        result = result * 31 + mCondition.hashCode();
        result = result * 31 + mDescription.hashCode();

        result = result * 31 + ObjectUtil.nullSafeHashCode(mTemperature);
        result = result * 31 + ObjectUtil.nullSafeHashCode(mRealFeelTemperature);
        result = result * 31 + ObjectUtil.nullSafeHashCode(mTotalPrecipitation);
        result = result * 31 + ObjectUtil.nullSafeHashCode(mRainPrecipitation);
        result = result * 31 + ObjectUtil.nullSafeHashCode(mSnowPrecipitation);
        result = result * 31 + ObjectUtil.nullSafeHashCode(mIcePrecipitation);
        result = result * 31 + ObjectUtil.nullSafeHashCode(mWind);

        // Double hashes its bit pattern, while Integer hashes to its own value, so a UV index of 5
        // adds 5 at this step.
        result = result * 31 + Double.valueOf(mHumidity).hashCode();
        result = result * 31 + Integer.valueOf(mUvIndex).hashCode();

        return result;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public String toString() {

        StringBuilder tmp = new StringBuilder(super.toString());

        tmp.append(String.format(" condition:%s", mCondition));
        tmp.append(String.format(" description:'%s'", mDescription));

        tmp.append(String.format(" temperature:%s", ObjectUtil.nullSafeToString(mTemperature)));
        tmp.append(String.format(" real feel temperature:%s", ObjectUtil.nullSafeToString(mRealFeelTemperature)));

        tmp.append(String.format(" total precipitation:%s", ObjectUtil.nullSafeToString(mTotalPrecipitation)));
        tmp.append(String.format(" rain precipitation:%s", ObjectUtil.nullSafeToString(mRainPrecipitation)));
        tmp.append(String.format(" snow precipitation:%s", ObjectUtil.nullSafeToString(mSnowPrecipitation)));
        tmp.append(String.format(" ice precipitation:%s", ObjectUtil.nullSafeToString(mIcePrecipitation)));

        tmp.append(String.format(" wind:%s", ObjectUtil.nullSafeToString(mWind)));

        // Math.round returns a long, which %d accepts. A humidity of 64.5 prints as "65%", and an
        // unset value prints as "-1%".
        tmp.append(String.format(" humidity:%d%%", Math.round(mHumidity)));
        // An unset UV index prints as -1.
        tmp.append(String.format(" uv index:%d", mUvIndex));

        return tmp.toString();
    }
}
