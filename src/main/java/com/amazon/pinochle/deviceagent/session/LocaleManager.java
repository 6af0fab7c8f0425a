package com.amazon.pinochle.deviceagent.session;

import com.amazon.pinochle.deviceagent.utils.LogUtils;

import java.util.HashSet;
import java.util.Locale;
import java.util.Set;

/**
 * Manager capable of identifying the current locale of the device. Clients may register to be notified when a locale change event is sent by the
 * device.
 */
public class LocaleManager {

    private static LocaleManager sInstance;

    /**
     * @return An instance.
     */
    public static synchronized LocaleManager getSingletonInstance() {
        // The instance is created lazily on first call. No Context is needed, so there is no
        // separate init step.
        if (sInstance == null) {
            sInstance = new LocaleManager();
        }
        return sInstance;
    }

    private final Set<LocaleChangeListener> mListeners = new HashSet<LocaleChangeListener>();

    LocaleManager() {
        super();
    }

    /**
     * @return The {@link Locale} for the current running instance.
     */
    public Locale getCurrentLocale() {
        // The JVM default locale is read at call time and nothing is cached, so listeners see the
        // value current when they are notified.
        return Locale.getDefault();
    }

    /**
     * Registers the specified {@link LocaleChangeListener}. Note that this method should only be called when there is also a possibility that a
     * corresponding {@link #deregisterListener} call will be made. All registered listeners must be unregistered in order to prevent memory leaks.
     *
     * @param listener
     *            the {@link LocaleChangeListener} to be notified of changes to locale.
     */
    public void registerListener(final LocaleChangeListener listener) {
        if (listener == null) {
            LogUtils.warn(this, "Cannot register null listener.");
        } else {
            synchronized (mListeners) {
                mListeners.add(listener);
            }
        }
    }

    /**
     * Deregisters the specified {@link LocaleChangeListener}.
     *
     * @param listener
     *            the {@link LocaleChangeListener} to be de-registered from locale changed notification.
     */
    public void deregisterListener(final LocaleChangeListener listener) {
        if (listener == null) {
            LogUtils.warn(this, "Cannot deregister null listener.");
        } else {
            synchronized (mListeners) {
                mListeners.remove(listener);
            }
        }
    }

    /**
     * Notifies the current set of registered {@link LocaleChangeListener}s of the locale change.
     */
    void notifyListeners() {
        // This holds the same lock as register and deregister. Callbacks run while it is held and
        // the set is being iterated, so a listener must not register or deregister from inside its
        // callback.
        synchronized (mListeners) {
            final Locale currentLocale = getCurrentLocale();
            LogUtils.debug(this, "Notifying clients of a locale change [new locale = " + currentLocale + "].");
            for (final LocaleChangeListener currentListener : mListeners) {
                currentListener.onLocaleChanged(currentLocale);
            }
        }
    }

    /**
     * This returns the live set, not a copy.
     */
    Set<LocaleChangeListener> getListeners() {
        return mListeners;
    }
}
