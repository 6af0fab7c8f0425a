/*
 * Answers through a shared instance whether the device runs in retail demo mode, building a new
 * DemoManager for the given context on every call.
 */
package com.amazon.weather.util;

import android.content.Context;

import com.amazon.kor.demo.lib.DemoManager;

/**
 * Tells whether the device is in retail demo mode.
 */
public class DemoManagerUtil {

    private static DemoManagerUtil sInstance = new DemoManagerUtil();

    public static DemoManagerUtil getInstance() {
        return sInstance;
    }

    public boolean isDemo(Context context) {
        return new DemoManager(context).isDemo();
    }
}
