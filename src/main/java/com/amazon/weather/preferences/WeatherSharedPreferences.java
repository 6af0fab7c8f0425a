/*
 * Wraps the app's default SharedPreferences so that callers reach the weather settings only
 * through boolean reads and change-listener registration. The constructor is private, so
 * getDefaultWeatherSharedPreferences is the only way in, and each call builds a new wrapper over
 * the store that PreferenceManager returns.
 */
package com.amazon.weather.preferences;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

/**
 * The weather preferences, such as "key_temperature_metric" (true for Celsius), kept in the
 * app's default shared preferences.
 */
public class WeatherSharedPreferences {

    private final SharedPreferences mPreferences;

    private WeatherSharedPreferences(SharedPreferences preferences) {
        mPreferences = preferences;
    }

    @SuppressWarnings("deprecation")
    public static WeatherSharedPreferences getDefaultWeatherSharedPreferences(Context context) {
        return new WeatherSharedPreferences(PreferenceManager.getDefaultSharedPreferences(context));
    }

    /**
     * Returns defValue when the key is absent; a non-boolean value stored under the key makes
     * SharedPreferences throw ClassCastException.
     */
    public boolean getBoolean(String key, boolean defValue) {
        return mPreferences.getBoolean(key, defValue);
    }

    public void registerOnSharedPreferenceChangeListener(SharedPreferences.OnSharedPreferenceChangeListener listener) {
        mPreferences.registerOnSharedPreferenceChangeListener(listener);
    }

    public void unregisterOnSharedPreferenceChangeListener(SharedPreferences.OnSharedPreferenceChangeListener listener) {
        mPreferences.unregisterOnSharedPreferenceChangeListener(listener);
    }
}
