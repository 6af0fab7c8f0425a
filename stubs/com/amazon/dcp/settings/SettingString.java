// Stand-in for a remote String setting (see SettingsCache).
package com.amazon.dcp.settings;

public class SettingString {
    private final String mKey;
    private final String mDefault;

    public SettingString(String key, String defaultValue) {
        mKey = key;
        mDefault = defaultValue;
    }

    public String getValue() {
        String value = SettingsCache.get(mKey);
        return value == null ? mDefault : value;
    }
}
