package com.amazon.pinochle.deviceagent.session;

import android.content.Context;
import android.provider.Settings;

import com.amazon.pinochle.deviceagent.utils.LogUtils;

import java.util.HashSet;
import java.util.Set;

/**
 * Manager capable of identifying the current state of airplane mode on the device. Clients may register to be notified when airplane mode is
 * enabled or disabled.
 */
public class AirplaneModeManager {
    /**
     * This is set only by init. getSingletonInstance never creates it, because a Context is
     * needed.
     */
    private static AirplaneModeManager sInstance;

    /**
     * @return An instance.
     * @throws IllegalStateException
     *             if instance has not yet been initialized.
     */
    public static synchronized AirplaneModeManager getSingletonInstance() {
        if (sInstance == null) {
            throw new IllegalStateException("AirplaneModeManager has not yet been initialized.");
        }
        return sInstance;
    }

    private final Context mContext;
    private final Set<AirplaneModeChangeListener> mListeners = new HashSet<AirplaneModeChangeListener>();

    /**
     * Package-private, so outside this package instances come only from init.
     */
    AirplaneModeManager(final Context context) {
        mContext = context;
    }

    /**
     * Initializes the application wide instance.
     *
     * @param context
     *            Application {@link Context}.
     * @return The application wide instance.
     */
    public static synchronized AirplaneModeManager init(final Context context) {
        // Later calls keep the first instance and ignore their context.
        if (sInstance == null) {
            sInstance = new AirplaneModeManager(context);
        }
        return sInstance;
    }

    /**
     * @return {@code true} if airplane mode is currently enabled, {@code false} if it is not.
     */
    public boolean isAirplaneModeEnabled() {
        // A missing setting reads as 0, so airplane mode counts as off. Any value other than 1
        // counts as off.
        return Settings.Global.getInt(mContext.getContentResolver(), Settings.Global.AIRPLANE_MODE_ON, 0) == 1;
    }

    /**
     * Registers the specified {@link AirplaneModeChangeListener}. Note that this method should only be called when there is also a possibility
     * that a corresponding {@link #deregisterListener} call will be made. All registered listeners must be unregistered in order to prevent
     * memory leaks.
     *
     * @param listener
     *            the {@link AirplaneModeChangeListener} to be notified of changes to the state of airplane mode.
     */
    public void registerListener(final AirplaneModeChangeListener listener) {
        if (listener == null) {
            LogUtils.warn(this, "Cannot register null listener.");
        } else {
            // All access to mListeners is guarded by the set itself, which notifyListeners also
            // holds while iterating.
            synchronized (mListeners) {
                mListeners.add(listener);
            }
        }
    }

    /**
     * Deregisters the specified {@link AirplaneModeChangeListener}.
     *
     * @param listener
     *            the {@link AirplaneModeChangeListener} to be de-registered from airplane mode status changed notifications.
     */
    public void deregisterListener(final AirplaneModeChangeListener listener) {
        if (listener == null) {
            LogUtils.warn(this, "Cannot deregister null listener.");
        } else {
            synchronized (mListeners) {
                mListeners.remove(listener);
            }
        }
    }

    /**
     * Notifies the current set of registered {@link AirplaneModeChangeListener}s of a change in airplane mode state. Each of these listeners will
     * receive a call on {@link AirplaneModeChangeListener#onAirplaneModeChange(boolean)}.
     */
    void notifyListeners() {
        synchronized (mListeners) {
            // The state is read once and the same value goes to every listener. Callbacks run
            // while the lock is held and the set is being iterated, so a listener must not
            // register or deregister from inside its callback.
            final boolean airplaneModeOn = isAirplaneModeEnabled();
            LogUtils.info(this,
                    "Notifying clients of a change in airplane mode status.[airplane mode is now: "
                            + (airplaneModeOn ? "enabled" : "disabled") + "].");
            for (final AirplaneModeChangeListener currentListener : mListeners) {
                currentListener.onAirplaneModeChange(airplaneModeOn);
            }
        }
    }

    /**
     * This returns the live set, not a copy. Callers must hold its lock to iterate it.
     */
    Set<AirplaneModeChangeListener> getListeners() {
        return mListeners;
    }
}
