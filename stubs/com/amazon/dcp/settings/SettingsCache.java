// Stand-in for the device's remote settings: a setting's value is the Java system property named
// after its key, else the default that the caller gives.
package com.amazon.dcp.settings;

import android.content.Context;

public class SettingsCache {
    public static void setContext(Context context) {
    }

    static String get(String key) {
        String value = System.getProperty(key);
        return value == null ? null : value.trim();
    }
}
