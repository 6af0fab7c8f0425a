package com.amazon.pinochle.deviceagent.session;

import java.util.Locale;

/**
 * Callback used to receive notifications of locale changes on the device.
 */
public interface LocaleChangeListener {
    /**
     * Called when the {@link Locale} on the device changes.
     *
     * @param currentLocale
     *            the current {@link Locale} on the device.
     */
    void onLocaleChanged(final Locale currentLocale);
}
