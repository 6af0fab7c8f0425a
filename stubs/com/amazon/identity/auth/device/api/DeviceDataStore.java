// Stand-in for the sign-in library's device data store: a value is the Java system property
// "DeviceDataStore.<key>" (for example "DeviceDataStore.Device Serial Number"), null when unset.
package com.amazon.identity.auth.device.api;

import android.content.Context;

public class DeviceDataStore {
    private static final DeviceDataStore INSTANCE = new DeviceDataStore();

    public static DeviceDataStore getInstance(Context context) {
        return INSTANCE;
    }

    public String getValue(String key) throws DeviceDataStoreException {
        return System.getProperty("DeviceDataStore." + key);
    }
}
