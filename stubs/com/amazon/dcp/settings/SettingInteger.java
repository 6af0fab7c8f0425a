// Stand-in for a remote int setting (see SettingsCache); a value that is not a number gives the default.
package com.amazon.dcp.settings;

public class SettingInteger {
    private final String mKey;
    private final int mDefault;

    public SettingInteger(String key, int defaultValue) {
        mKey = key;
        mDefault = defaultValue;
    }

    public int getValue() {
        try {
            return Integer.parseInt(SettingsCache.get(mKey));
        } catch (NumberFormatException e) {
            return mDefault;
        }
    }
}
