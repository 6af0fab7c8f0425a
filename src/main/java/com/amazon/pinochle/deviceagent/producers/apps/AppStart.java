package com.amazon.pinochle.deviceagent.producers.apps;

/**
 * An app the customer brought to the front.
 */
public class AppStart {

    private final String mPackageName;

    public AppStart(String packageName) {
        mPackageName = packageName;
    }

    public String getPackageName() {
        return mPackageName;
    }

    @Override
    public String toString() {
        return "AppStart[packageName=" + mPackageName + "]";
    }
}
