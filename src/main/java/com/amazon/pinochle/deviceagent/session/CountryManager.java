package com.amazon.pinochle.deviceagent.session;

import android.content.Context;
import android.location.Country;
import android.location.CountryDetector;

import com.amazon.pinochle.deviceagent.utils.LogUtils;

/**
 * Means of retrieving the current country of the device. If we are unable to identify the current country, we assume we are in the US.
 */
public class CountryManager {
    private final CountryDetector mCountryDetector;

    public static final String DEFAULT_COUNTRY_ISO = "US";

    /**
     * @param context
     *            {@link Context} used to look up the {@link CountryDetector}.
     */
    public CountryManager(final Context context) {
        // getSystemService can return null for COUNTRY_DETECTOR. The null is kept and handled in
        // getCurrentCountryIsoCode.
        this((CountryDetector) context.getSystemService(Context.COUNTRY_DETECTOR));
    }

    /**
     * @param countryDetector
     *            the {@link CountryDetector} to use, may be {@code null}.
     */
    CountryManager(final CountryDetector countryDetector) {
        this.mCountryDetector = countryDetector;
    }

    /**
     * @return Returns the country code for the mapped {@link Country} from {@link CountryDetector#detectCountry()}. If the country was unable to
     *         be mapped to a valid code {@link CountryManager#DEFAULT_COUNTRY_ISO} is returned.
     */
    public String getCurrentCountryIsoCode() {
        // "US" is returned when no detector exists or detection yields no country. Otherwise the
        // detected country's ISO code is passed through as is.
        final String countryIso;

        if (mCountryDetector == null) {
            LogUtils.error(this,
                    "No country detector found. Device may lack CountryDetector support. Returning default ["
                            + DEFAULT_COUNTRY_ISO + "].");
            countryIso = DEFAULT_COUNTRY_ISO;
        } else {
            final Country country = mCountryDetector.detectCountry();
            if (country != null) {
                countryIso = country.getCountryIso();
            } else {
                LogUtils.warn(this, "Failed to identify current country's ISO code. Returning default ["
                        + DEFAULT_COUNTRY_ISO + "].");
                countryIso = DEFAULT_COUNTRY_ISO;
            }
        }

        return countryIso;
    }
}
