/*
 * Holds one observation: condition, day flag and temperature, on top of the inherited weather
 * time. Conversion clones the point and converts only the temperature. Externalization appends a
 * versioned block after the base block. Equality and hashing extend the base class's
 * class-and-time check with the three fields.
 */
package com.amazon.weather.data;

import com.amazon.weather.measurement.Condition;
import com.amazon.weather.measurement.Temperature;
import com.amazon.weather.measurement.Units;
import com.amazon.weather.util.ObjectUtil;

import java.io.IOException;
import java.io.ObjectInput;
import java.io.ObjectOutput;

/**
 * The observed weather at a time: its condition, whether it is day, and the temperature.
 */
public class CurrentConditionsDataPoint extends AbstractWeatherDataPoint {
    private static final long serialVersionUID = 0L;

    private static final int EXTERNALIZABLE_VERSION = 1;

    /**
     * Never null: both the setter and readExternal fall back to UNKNOWN.
     */
    private Condition mCondition = Condition.UNKNOWN;
    private boolean mIsDaytime = true;
    private Temperature mTemperature;

    @Override
    public CurrentConditionsDataPoint clone() {
        // The inherited clone keeps the runtime class, so the cast holds.
        return (CurrentConditionsDataPoint) super.clone();
    }

    public CurrentConditionsDataPoint toMetric() {
        // Precipitation and wind units are ignored here, so null is passed for them.
        return convert(Temperature.DEFAULT_METRIC_UNITS, null, null);
    }

    public CurrentConditionsDataPoint toImperial() {
        return convert(Temperature.DEFAULT_IMPERIAL_UNITS, null, null);
    }

    @Override
    public CurrentConditionsDataPoint convert(Units temperatureUnit, Units precipitationUnit, Units windUnit) {
        // The clone is shallow, so only the copy gets the converted temperature and the original
        // keeps its units.
        CurrentConditionsDataPoint instanceCopy = clone();
        if (mTemperature != null) {
            // Temperature.convert rejects a null target unit, so calling convert with a null
            // temperature unit fails whenever a temperature is set.
            instanceCopy.setTemperature(mTemperature.convert(temperatureUnit));
        }
        return instanceCopy;
    }

    public Condition getCondition() {
        return mCondition;
    }

    public void setCondition(Condition condition) {
        mCondition = condition == null ? Condition.UNKNOWN : condition;
    }

    public boolean getIsDaytime() {
        return mIsDaytime;
    }

    public void setIsDaytime(boolean isDaytime) {
        mIsDaytime = isDaytime;
    }

    public Temperature getTemperature() {
        return mTemperature;
    }

    public void setTemperature(Temperature temperature) {
        mTemperature = temperature;
    }

    @Override
    public void readExternal(ObjectInput input) throws IOException, ClassNotFoundException {
        // The base block comes first, matching writeExternal: base version and time, then this
        // class's version, condition name, day flag and temperature.
        super.readExternal(input);
        int version = input.readInt();
        if (version < 1) {
            throw new IOException("Invalid version number " + version + " for CurrentConditionsDataPoint.");
        }
        try {
            // A condition name this build does not know becomes UNKNOWN instead of failing the
            // whole read.
            mCondition = Condition.valueOf(input.readUTF());
        } catch (IllegalArgumentException e) {
            mCondition = Condition.UNKNOWN;
        }
        mIsDaytime = input.readBoolean();
        mTemperature = (Temperature) input.readObject();
    }

    @Override
    public void writeExternal(ObjectOutput output) throws IOException {
        super.writeExternal(output);
        output.writeInt(EXTERNALIZABLE_VERSION);
        output.writeUTF(mCondition.name());
        output.writeBoolean(mIsDaytime);
        output.writeObject(mTemperature);
    }

    @Override
    public boolean equals(Object object) {
        if (!(object instanceof CurrentConditionsDataPoint)) {
            // The superclass check compares exact classes, so this branch always returns false.
            return super.equals(object);
        }
        CurrentConditionsDataPoint other = (CurrentConditionsDataPoint) object;
        return super.equals(other) && mCondition == other.mCondition && mIsDaytime == other.mIsDaytime
                && ObjectUtil.nullSafeEquals(mTemperature, other.mTemperature);
    }

    @Override
    public int hashCode() {
        int result = super.hashCode();
        result = result * 31 + mCondition.hashCode();
        result = result * 31 + (mIsDaytime ? 1 : 0);
        // Combines the same fields that equals compares, keeping equal points hashing alike.
        return result * 31 + ObjectUtil.nullSafeHashCode(mTemperature);
    }

    @Override
    public String toString() {
        return super.toString() + " condition:" + mCondition + " daytime:" + mIsDaytime
                + " temperature:" + ObjectUtil.nullSafeToString(mTemperature);
    }
}
