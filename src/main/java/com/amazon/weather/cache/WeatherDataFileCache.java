/*
 * Holds a map from a string key, built from the location and locale, to the data. The map is
 * loaded lazily from a serialized file on first access. Each put rewrites the whole map into a
 * temporary file, then renames that file over the cache file. Both public methods are synchronized
 * on the instance, which guards the shared map and the lazy load.
 */
package com.amazon.weather.cache;

import android.util.Log;

import com.amazon.weather.location.WeatherLocation;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.util.HashMap;
import java.util.Locale;

/**
 * A weather data cache kept in a file, written whole on every put. A missing or unreadable file
 * is an empty cache.
 *
 * @param <T> the type of the data.
 */
public class WeatherDataFileCache<T extends Serializable> implements WeatherDataCache<T> {
    private static final String TAG = WeatherDataFileCache.class.getSimpleName();

    private final File mFile;
    /**
     * Stays null until the first get or put loads it.
     */
    private HashMap<String, T> mEntries;

    private WeatherDataFileCache(File file) {
        mFile = file;
    }

    public static <T extends Serializable> WeatherDataCache<T> createWeatherDataCache(File file) {
        return new WeatherDataFileCache<T>(file);
    }

    private static String key(WeatherLocation location, Locale locale) {
        // The key uses the location's string form plus the locale. A null locale takes the default
        // locale at call time, so such entries depend on the current default.
        return location + "|" + (locale != null ? locale : Locale.getDefault());
    }

    @SuppressWarnings("unchecked")
    private HashMap<String, T> entries() {
        if (mEntries == null) {
            // Starts empty, so a missing file or a failed read leaves an empty cache.
            mEntries = new HashMap<String, T>();
            if (mFile.exists()) {
                try (ObjectInputStream input = new ObjectInputStream(new FileInputStream(mFile))) {
                    mEntries = (HashMap<String, T>) input.readObject();
                } catch (Exception e) {
                    // After a failed read, the next put overwrites the unreadable file with the
                    // in-memory entries.
                    Log.w(TAG, "Ignoring unreadable weather cache " + mFile, e);
                }
            }
        }
        return mEntries;
    }

    @Override
    public synchronized T get(WeatherLocation location, Locale locale) {
        return entries().get(key(location, locale));
    }

    @Override
    public synchronized void put(WeatherLocation location, Locale locale, T data) {
        // Updates memory before writing, so the new entry stays readable from this instance even
        // if the file write fails.
        entries().put(key(location, locale), data);
        // Writing to a side file first leaves the previous cache file untouched when serialization
        // fails partway.
        File temp = new File(mFile.getPath() + ".tmp");
        try (ObjectOutputStream output = new ObjectOutputStream(new FileOutputStream(temp))) {
            // Writes the field directly; the entries call above has already loaded it.
            output.writeObject(mEntries);
        } catch (Exception e) {
            Log.w(TAG, "Cannot write weather cache " + mFile, e);
            return;
        }
        if (!temp.renameTo(mFile)) {
            Log.w(TAG, "Cannot replace weather cache " + mFile);
        }
    }
}
