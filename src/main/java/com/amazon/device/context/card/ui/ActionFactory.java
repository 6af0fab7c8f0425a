/*
 * Builds AndroidIntentAction instances for the common cases. Each factory method fills a different
 * mix of intent action, data URI and package.
 */
package com.amazon.device.context.card.ui;

/**
 * Makes the actions that cards carry.
 */
public final class ActionFactory {

    private ActionFactory() {
    }

    public static Action makeWebUriAction(String uri) {
        // Uses VIEW with the URI as its data and no package or class.
        return new AndroidIntentAction("android.intent.action.VIEW", uri, null);
    }

    public static Action makeAndroidPackageAction(String packageName) {
        // Uses MAIN with only the package set and no data.
        return new AndroidIntentAction("android.intent.action.MAIN", null, packageName);
    }

    /**
     * @return an action that sends a broadcast with the given action to the given package.
     */
    public static Action makeAndroidBroadcastAction(String intentAction, String packageName) {
        AndroidIntentAction action = new AndroidIntentAction(intentAction, null, packageName);
        action.setBroadcast(true);
        return action;
    }

    public static Action makeAndroidAction(String intentAction, String dataUri) {
        // The action string and data URI are stored as given, with no package.
        return new AndroidIntentAction(intentAction, dataUri, null);
    }
}
