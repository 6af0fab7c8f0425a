/*
 * Applies an alternate theme to settings screens on devices where SystemFeatures.hasEuclid reports
 * true, reading the theme's resource id from this activity's manifest meta-data entry
 * "euclidTheme". Subclasses get the theme after super.onCreate, before they set their own content
 * view.
 */
package com.amazon.pinochle.deviceagent.settings;

import android.app.Activity;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;

import com.amazon.pinochle.deviceagent.utils.LogUtils;
import com.amazon.pinochle.deviceagent.utils.SystemFeatures;

public class BaseSettingsActivity extends Activity {

    private static final String EUCLID_THEME_KEY = "euclidTheme";

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (SystemFeatures.hasEuclid(getApplicationContext())) {
            try {
                final ActivityInfo activityInfo = getPackageManager().getActivityInfo(
                        this.getComponentName(), PackageManager.GET_META_DATA | PackageManager.GET_ACTIVITIES);

                final Bundle metaData = activityInfo.metaData;
                // getInt gives 0 for an absent key, so setTheme runs only when a positive resource
                // id was declared.
                int theme = 0;

                if (metaData != null) {
                    theme = metaData.getInt(EUCLID_THEME_KEY);
                }

                if (theme > 0) {
                    setTheme(theme);
                }
            } catch (final PackageManager.NameNotFoundException nnfe) {
                LogUtils.warn(this, "Could not load activity metadata", nnfe);
            }
        }
    }
}
