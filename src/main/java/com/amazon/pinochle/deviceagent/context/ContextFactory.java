/*
 * Builds the model context objects that ContextDAO stores, with one factory method for each kind:
 * time zone, locale, ELS flag and location. Each method copies values from its platform argument
 * into a new model object, then calls addBaseClassParameters, which stamps the current account's
 * identifier, the device serial, and the current GMT and local times. The single instance is
 * created from the application context on first request and keeps the account and time zone
 * managers for later calls.
 */
package com.amazon.pinochle.deviceagent.context;

import android.content.Context;
import android.location.Location;
import android.os.Build;

import com.amazon.pinochle.deviceagent.session.TimeZoneManager;
import com.amazon.pinochle.deviceagent.session.UserAccountManager;
import com.amazon.pinochle.deviceagent.utils.FormatUtils;
import com.amazon.pinochle.model.common.DeviceELSContext;
import com.amazon.pinochle.model.common.DeviceLocaleContext;
import com.amazon.pinochle.model.common.DeviceTimezoneContext;
import com.amazon.pinochle.model.common.LocationContext;

import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

public class ContextFactory {
    private final Context mContext;
    private final UserAccountManager mUserAccountManager;
    private final TimeZoneManager mTimeZoneManager;

    private static ContextFactory sInstance;

    /**
     * As in ContextDAO, the context is checked only on the first call, and UserAccountManager.init
     * runs at that point with the application context.
     */
    public synchronized static ContextFactory getSingletonInstance(final Context context) {
        if (sInstance == null) {
            if (context == null) {
                throw new IllegalArgumentException("Cannot instantiate ContextFactory with null context.");
            }

            final Context applicationContext = context.getApplicationContext();
            sInstance = new ContextFactory(applicationContext,
                                           UserAccountManager.init(applicationContext),
                                           TimeZoneManager.getSingletonInstance());
        }

        return sInstance;
    }

    private ContextFactory(Context context, UserAccountManager userAccountManager, TimeZoneManager timeZoneManager) {
        mContext = context;
        mUserAccountManager = userAccountManager;
        mTimeZoneManager = timeZoneManager;
    }

    public DeviceTimezoneContext createDeviceTimeZoneContext(final TimeZone timeZone) {
        final DeviceTimezoneContext timeZoneContext = new DeviceTimezoneContext();
        // Stores the zone ID, for example "America/Los_Angeles", rather than a numeric offset.
        timeZoneContext.setTimezone(timeZone.getID());

        addBaseClassParameters(timeZoneContext);

        return timeZoneContext;
    }

    public DeviceLocaleContext createDeviceLocaleContext(final Locale locale) {
        final DeviceLocaleContext localeContext = new DeviceLocaleContext();
        // Joins language and country with an underscore: Locale("en", "US") gives "en_US", while a
        // locale with no country gives "en_".
        localeContext.setLocale(locale.getLanguage() + "_" + locale.getCountry());

        addBaseClassParameters(localeContext);

        return localeContext;
    }

    public DeviceELSContext createDeviceELSContext(final boolean isElsEnabled) {
        final DeviceELSContext elsContext = new DeviceELSContext();
        elsContext.setElsEnabled(isElsEnabled);

        addBaseClassParameters(elsContext);

        return elsContext;
    }

    public LocationContext createLocationContext(final Location location) {
        final LocationContext locationContext = new LocationContext();
        locationContext.setLatitude(location.getLatitude());
        locationContext.setLongitude(location.getLongitude());
        locationContext.setAccuracy(location.getAccuracy());
        locationContext.setAltitude(location.getAltitude());
        locationContext.setBearing(location.getBearing());
        locationContext.setProvider(location.getProvider());
        locationContext.setSpeed(location.getSpeed());
        // The Location's own fix time is copied as is and is separate from the gmtTime stamped in
        // addBaseClassParameters.
        locationContext.setTime(location.getTime());

        addBaseClassParameters(locationContext);

        return locationContext;
    }

    protected void addBaseClassParameters(final com.amazon.pinochle.model.common.Context context) {
        // The current account's identifier becomes the customer id; ContextDAO.insertContext skips
        // any context whose customer id is null.
        context.setCustomerId(mUserAccountManager.getCurrentUserAccount().getIdentifier());
        context.setDeviceId(Build.SERIAL);

        long gmtTime = System.currentTimeMillis();
        Date localTime = FormatUtils.getLocalTime(mTimeZoneManager, gmtTime);
        context.setGmtTime(gmtTime);
        // When no local time can be derived, the GMT value is used for both fields, so localTime
        // is always set here.
        context.setLocalTime(localTime != null ? localTime.getTime() : gmtTime);
    }
}
