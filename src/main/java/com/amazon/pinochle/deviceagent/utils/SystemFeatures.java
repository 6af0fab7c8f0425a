/*
 * Reports whether the device declares two system features, asking the package manager once per
 * feature and keeping each answer in a static field for all later calls.
 */
package com.amazon.pinochle.deviceagent.utils;

import android.content.Context;

public class SystemFeatures {
    private static final String EUCLID_FEATURE = "com.amazon.software.euclid";
    private static final String HEAD_TRACKING_FEATURE = "com.amazon.software.headtracking.filter";

    /**
     * Null until first queried; afterwards the cached answer is returned and later contexts go
     * unused.
     */
    private static Boolean isEuclidEnabled = null;
    private static Boolean isHeadTrackingEnabled = null;

    /**
     * The context must be non-null only on the first call.
     */
    public static boolean hasEuclid(Context mContext) {
        if (isEuclidEnabled == null) {
            isEuclidEnabled = mContext.getPackageManager().hasSystemFeature(EUCLID_FEATURE);
        }
        return isEuclidEnabled;
    }

    public static boolean hasHeadTracking(Context mContext) {
        if (isHeadTrackingEnabled == null) {
            isHeadTrackingEnabled = mContext.getPackageManager().hasSystemFeature(HEAD_TRACKING_FEATURE);
        }
        return isHeadTrackingEnabled;
    }
}
