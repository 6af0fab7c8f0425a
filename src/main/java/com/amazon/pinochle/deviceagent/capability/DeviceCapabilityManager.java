/*
 * Detects which features the device has, once, when the manager is built, and answers later
 * queries from that snapshot. The constructor probes for a location provider, SMS support and
 * voice support, and adds each feature it finds to a set. A found location feature also gets a
 * LocationCapability object in a map keyed by capability, which callers use to read the user
 * setting and open its settings screen. getInstance creates one shared manager from the first
 * context it is given.
 */
package com.amazon.pinochle.deviceagent.capability;

import android.content.Context;
import android.content.res.Resources;
import android.location.Criteria;
import android.location.LocationManager;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import com.amazon.pinochle.deviceagent.R;
import com.amazon.pinochle.deviceagent.utils.LogUtils;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

public class DeviceCapabilityManager {
    /**
     * Set only by the first getInstance call and never replaced afterwards, so the detected
     * features stay fixed for the life of the process.
     */
    private static DeviceCapabilityManager sInstance;

    /**
     * Every capability found by the constructor probes; only LOCATION, SMS and VOICE can appear.
     */
    private final Set<DeviceCapability> mDeviceCapabilities = new HashSet<>();
    /**
     * Only LOCATION is ever put here, so a LOCATION entry exists exactly when LOCATION is in the
     * set above.
     */
    private final Map<DeviceCapability, ActiveDeviceCapability> mActiveDeviceCapabilities = new HashMap<>();

    /**
     * The context is used only on the first call; contexts passed on later calls are ignored.
     */
    public static DeviceCapabilityManager getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new DeviceCapabilityManager(context);
        }
        return sInstance;
    }

    /**
     * Resources supplies the localized display name for the location capability.
     */
    DeviceCapabilityManager(Context context) {
        Resources res = context.getResources();
        if (isLocationCapable(context)) {
            LogUtils.debug(this, "Location Capability found on device");
            mActiveDeviceCapabilities.put(DeviceCapability.LOCATION, new LocationCapability(context, res.getString(R.string.location_services)));
            mDeviceCapabilities.add(DeviceCapability.LOCATION);
        }

        if (isSmsCapable(context)) {
            LogUtils.debug(this, "Sms Capability found on device");
            mDeviceCapabilities.add(DeviceCapability.SMS);
        }

        if (isPhoneCapable(context)) {
            LogUtils.debug(this, "Voice Capability found on device");
            mDeviceCapabilities.add(DeviceCapability.VOICE);
        }
    }

    /**
     * This method determines the capabilities that this device agent itself has. The inputs can be
     * specified as capabilities that have to be met by the device on which the card is being
     * displayed.
     * @param requiredCapabilities capabilities that need to be met for this device agent to
     *                             display a card.
     * @return<code>true</code> if this device agent has ALL of the inputs. false, otherwise.
     */
    public boolean hasDeviceCapabilities(DeviceCapability... requiredCapabilities) {
        // A null array, such as from an explicit null argument, means nothing is required and
        // gives true; an empty array also gives true because the loop never runs.
        if (requiredCapabilities != null) {
            for (DeviceCapability deviceCapability : requiredCapabilities) {
                // Stops at the first missing capability; asking for LOCATION and SMS on a device
                // that has only LOCATION returns false when it reaches SMS.
                if (!mDeviceCapabilities.contains(deviceCapability)) {
                    return false;
                }
            }
        }

        return true;
    }

    public ActiveDeviceCapability getActiveCapability(DeviceCapability capability) {
        final ActiveDeviceCapability activeDeviceCapability;
        // A null key returns null without logging.
        if (capability == null) {
            activeDeviceCapability = null;
        } else {
            activeDeviceCapability = mActiveDeviceCapabilities.get(capability);
            // SMS and VOICE never get an entry, so asking for them logs an error and returns null;
            // callers must check for null.
            if (activeDeviceCapability == null) {
                LogUtils.error(this, "invalid setting queried! Key " + capability);
            }
        }

        return activeDeviceCapability;
    }

    boolean isPhoneCapable(Context context) {
        TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        return telephonyManager.isVoiceCapable();
    }

    boolean isSmsCapable(Context context) {
        TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        return telephonyManager.isSmsCapable();
    }

    boolean isLocationCapable(Context context) {
        LocationManager locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        // Empty Criteria with enabledOnly false returns any provider name, even one the user has
        // turned off, so this detects location hardware, not whether location is switched on; a
        // null or empty name means no location support.
        return ! TextUtils.isEmpty(locationManager.getBestProvider(new Criteria(), false));
    }

    /**
     * Returns the live internal set, not a copy, so changes made by a caller affect later queries.
     */
    Set<DeviceCapability> getDeviceCapabilities() {
        return mDeviceCapabilities;
    }

    /**
     * Returns the live internal map, not a copy.
     */
    Map<DeviceCapability, ActiveDeviceCapability> getActiveDeviceCapabilities() {
        return mActiveDeviceCapabilities;
    }
}
