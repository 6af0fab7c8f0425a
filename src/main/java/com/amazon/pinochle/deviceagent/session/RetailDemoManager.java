/*
 * Holds one process-wide demo-mode manager. init builds a RetailDemoManagerImpl around a
 * DemoManager for the given context, and getInstance returns it afterwards, throwing until init
 * has run. Callers ask isDemo and register DemoModeListener callbacks that fire on each demo flag
 * change.
 */
package com.amazon.pinochle.deviceagent.session;

import android.content.Context;

import com.amazon.kor.demo.lib.DemoManager;

public abstract class RetailDemoManager {

    private static volatile RetailDemoManager sInstance;

    /**
     * A null context throws before anything is built; a later call with another context returns
     * the first instance unchanged.
     */
    public static synchronized RetailDemoManager init(final Context applicationContext) {
        if (applicationContext == null) {
            throw new IllegalArgumentException("Cannot initialize with null context.");
        }
        if (sInstance == null) {
            sInstance = new RetailDemoManagerImpl(new DemoManager(applicationContext));
        }
        return sInstance;
    }

    /**
     * Not synchronized; the volatile field makes the instance published by init visible here.
     */
    public static RetailDemoManager getInstance() {
        if (sInstance == null) {
            throw new IllegalStateException("Not initialized.");
        }
        return sInstance;
    }

    public abstract boolean isDemo();

    public abstract void registerListener(final DemoModeListener listener);

    public abstract void deregisterListener(final DemoModeListener listener);

    abstract void notifyListeners();

    public interface DemoModeListener {

        void onDemoFlagChanged();
    }
}
