package com.amazon.pinochle.deviceagent.session;

import android.content.Context;
import android.content.Intent;

import com.amazon.pinochle.deviceagent.utils.LogUtils;
import com.amazon.policy.AmazonPolicyManager;
import com.amazon.policy.Policy;
import com.amazon.policy.PolicyAttribute;

/**
 * Manager capable of determining parental controls settings.
 */
public class ParentalControlsManager {
    private final Context mContext;

    /**
     * @param context
     *            {@link Context}
     */
    public ParentalControlsManager(final Context context) {
        this.mContext = context;
    }

    /**
     * Applications whose disabled state can be checked. If new applications are added this set should be modified.
     */
    public static enum Application {
        /**
         * These are the package names checked against the policy. The enum overloads only delegate
         * to the String versions.
         */
        AIV("com.amazon.avod"),
        CALENDAR("com.android.calendar"),
        EMAIL("com.android.email");

        private final String mPackageName;

        private Application(final String packageName) {
            mPackageName = packageName;
        }

        public String getPackageName() {
            return mPackageName;
        }
    }

    /**
     * Determines whether the specified application should be disabled.
     *
     * @param application
     *            {@link Application} to check for disable state.
     * @return {@code true} if the application should be disabled, {@code false} if not.
     */
    public boolean isPackageDisabled(final Application application) {
        final boolean result;
        // A null application is reported as not disabled instead of failing.
        if (application == null) {
            LogUtils.warn(this, "Null application provided to isPackageDisabled. Defaulting to not disabled.");
            result = false;
        } else {
            result = isPackageDisabled(application.getPackageName());
        }
        return result;
    }

    /**
     * Determines whether the specified package should be disabled based on the package name.
     *
     * @param packageName
     *            the name of the package.
     * @return {@code true} if the package with the specified name should be disabled, {@code false} if not.
     */
    public boolean isPackageDisabled(final String packageName) {
        final boolean result;
        if (packageName == null) {
            LogUtils.warn(this, "Null package name provided to isPackageDisabled. Defaulting to not disabled.");
            result = false;
        } else {
            // A new policy manager is obtained for each check. The policy, its DISABLED_APPS
            // attribute and the package entry must all be present; if any one is missing, the
            // result is not disabled.
            final Policy disabledAppsPolicy = getAmazonPolicyManager().getPolicy("POLICY_AMZN_APPS");
            if (disabledAppsPolicy == null) {
                LogUtils.debug(this, "No disabled apps policy found. Defaulting to not disabled [" + packageName + "].");
                result = false;
            } else {
                final PolicyAttribute disabledAppsAttribute = disabledAppsPolicy.getAttribute("DISABLED_APPS");
                if (disabledAppsAttribute == null) {
                    LogUtils.debug(this, "No disabled apps attribute found. Defaulting to not disabled [" + packageName
                            + "].");
                    result = false;
                } else {
                    result = disabledAppsAttribute.contains(packageName);
                }
            }
        }
        return result;
    }

    /**
     * Returns an {@link Intent} that can be used by our notification ecosystem to indicate that a particular application is disabled.
     *
     * @param application
     *            the {@link Application} to be disabled.
     * @return An {@link Intent} that will result in the application being disabled.
     */
    public Intent getPackageDisabledIntent(final Application application) {
        final Intent result;
        // A null input gives a null Intent, which callers must handle.
        if (application == null) {
            LogUtils.warn(this, "Cannot create disabled intent for null application.");
            result = null;
        } else {
            result = getPackageDisabledIntent(application.getPackageName());
        }
        return result;
    }

    /**
     * Returns an {@link Intent} that can be used by our notification ecosystem to indicate that a particular application is disabled.
     *
     * @param packageName
     *            name of the package to be disabled.
     * @return An {@link Intent} that will result in the specified package being disabled.
     */
    public Intent getPackageDisabledIntent(final String packageName) {
        final Intent result;
        if (packageName == null) {
            LogUtils.warn(this, "Cannot create disabled intent for null package.");
            result = null;
        } else {
            // This uses the same policy and attribute names that isPackageDisabled reads, passing
            // only this one package.
            final Policy disabledApps = Policy.newPolicy("POLICY_AMZN_APPS");
            result = disabledApps.getIntentForDeviceAdmin("DISABLED_APPS", new String[]{packageName});
        }
        return result;
    }

    /**
     * @return the {@link AmazonPolicyManager} to use to interpret any policies.
     */
    AmazonPolicyManager getAmazonPolicyManager() {
        // Package-private, and a new manager is returned on every call. It can be overridden
        // within the package to supply a different manager.
        return AmazonPolicyManager.newInstance(mContext);
    }
}
