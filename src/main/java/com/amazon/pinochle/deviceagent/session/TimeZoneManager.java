package com.amazon.pinochle.deviceagent.session;

import com.amazon.pinochle.deviceagent.utils.LogUtils;

import java.util.HashSet;
import java.util.Set;
import java.util.TimeZone;

/**
 * Component for managing the device's time zone. By using this component, you can retrieve the
 * device's current Time Zone and also signal that you would like to be notified of Time Zone changes
 * on the device.
 */
public class TimeZoneManager {

    /**
     * Every access below synchronizes on this set.
     */
    private final Set<TimeZoneChangeListener> mListeners;

    private static TimeZoneManager sInstance;

    /**
     * Created lazily on first use. Unlike the other managers here, it needs no init call.
     */
    public static synchronized TimeZoneManager getSingletonInstance() {
        if (sInstance == null) {
            sInstance = new TimeZoneManager();
        }
        return sInstance;
    }

    /**
     * Package-private, so code outside the package goes through getSingletonInstance.
     */
    TimeZoneManager() {
        this.mListeners = new HashSet<TimeZoneChangeListener>();
    }

    /**
     * @return A {@link java.util.TimeZone} object representing the device's current time zone.
     */
    public TimeZone getCurrentTimeZone() {
        // The JVM default zone, read fresh on every call.
        return TimeZone.getDefault();
    }

    /**
     * Allows callers to register a listener for time zone change events.
     *
     * @param listener The listener to register. Must not be null.
     */
    public void registerListener(final TimeZoneChangeListener listener) {
        if (listener == null) {
            LogUtils.warn(this, "Cannot register null listener.");
        } else {
            synchronized (mListeners) {
                // Registering the same listener twice leaves a single entry, so it is notified
                // once.
                if (!mListeners.contains(listener)) {
                    mListeners.add(listener);
                }
            }
        }
    }

    /**
     * Allows callers to de-register a previously registered listener for time zone change events.
     *
     * @param listener The listener to de-register. Must not be null.
     */
    public void deregisterListener(final TimeZoneChangeListener listener) {
        if (listener == null) {
            LogUtils.warn(this, "Cannot deregister null listener.");
        } else {
            synchronized (mListeners) {
                if (mListeners.contains(listener)) {
                    mListeners.remove(listener);
                }
            }
        }
    }

    protected void notifyListeners() {
        // Callbacks run while holding the lock. Registration from other threads blocks until all
        // listeners return. A listener that deregisters itself inside its callback modifies the
        // set mid-iteration and triggers ConcurrentModificationException.
        synchronized (mListeners) {
            // Read once, so every listener receives the same TimeZone object.
            TimeZone newTimeZone = getCurrentTimeZone();
            LogUtils.debug(
                    this, "Notifying clients of a TimeZone change [new TimeZone = "+newTimeZone+"].");
            for (TimeZoneChangeListener listener : mListeners) {
                listener.onTimeZoneChanged(newTimeZone);
            }
        }
    }
}
