// Stand-in for the retail demo library: the device is in demo mode only when a run sets the Java
// system property "retail.demo" to true.
package com.amazon.kor.demo.lib;

import android.content.Context;

public class DemoManager {
    public static final String DEMO_PROPERTY = "retail.demo";

    public DemoManager(Context context) {
    }

    public void registerDemoFlagObserver(DemoFlagObserver observer) {
    }

    public boolean isDemo() {
        return Boolean.getBoolean(DEMO_PROPERTY);
    }
}
