package com.amazon.device.context.card.ui;

/**
 * Makes the actions that cards carry.
 */
public final class ActionFactory {

    private ActionFactory() {
    }

    public static Action makeWebUriAction(String uri) {
        return new AndroidIntentAction("android.intent.action.VIEW", uri, null);
    }

    public static Action makeAndroidPackageAction(String packageName) {
        return new AndroidIntentAction("android.intent.action.MAIN", null, packageName);
    }

    public static Action makeAndroidAction(String intentAction, String dataUri) {
        return new AndroidIntentAction(intentAction, dataUri, null);
    }
}
