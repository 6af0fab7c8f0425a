// Stand-in for a remote long setting (see SettingsCache); a value that is not a number gives the default.
package com.amazon.dcp.settings;

public class SettingLong {
    private final String mKey;
    private final long mDefault;

    public SettingLong(String key, long defaultValue) {
        mKey = key;
        mDefault = defaultValue;
    }

    public long getValue() {
        try {
            return Long.parseLong(SettingsCache.get(mKey));
        } catch (NumberFormatException e) {
            return mDefault;
        }
    }
}
