/*
 * Handles the broadcast for a cleared package's data: the package name is read from the
 * scheme-specific part of the intent's data URI and passed with the context to
 * CardProducerManager, and a null intent is only logged.
 */
package com.amazon.pinochle.deviceagent.producers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.amazon.pinochle.deviceagent.utils.LogUtils;

/**
 * Handles the broadcast sent when the data of a package is cleared.
 */
public class PackageDataClearedReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        if (intent == null) {
            LogUtils.warn(this,"got null intent");
            return;
        }
        // For a package: URI the scheme-specific part is the bare package name.
        String packageName = intent.getData().getSchemeSpecificPart();
        if (packageName != null) {
            LogUtils.info(this,"Handling package data clear for: " + packageName);
            CardProducerManager.onPackageDataCleared(context,packageName);
        }
    }
}
