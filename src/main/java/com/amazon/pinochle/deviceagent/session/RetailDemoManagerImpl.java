/*
 * Bridges DemoManager to DemoModeListeners. The constructor registers this object as the
 * DemoFlagObserver, and each demoFlagChanged callback calls onDemoFlagChanged on every listener in
 * the set, while isDemo reads straight from DemoManager.
 */
package com.amazon.pinochle.deviceagent.session;

import com.amazon.kor.demo.lib.DemoFlagObserver;
import com.amazon.kor.demo.lib.DemoManager;
import com.amazon.pinochle.deviceagent.utils.LogUtils;

import java.util.HashSet;
import java.util.Set;

final class RetailDemoManagerImpl extends RetailDemoManager implements DemoFlagObserver {

    private final Set<DemoModeListener> mListeners;
    private final DemoManager mDemoManager;

    RetailDemoManagerImpl(final DemoManager demoManager) {
        mDemoManager = demoManager;
        // The set is assigned before this object is handed to registerDemoFlagObserver, so an
        // early flag callback never iterates a null set.
        mListeners = new HashSet<DemoModeListener>();
        mDemoManager.registerDemoFlagObserver(this);
    }

    @Override
    public boolean isDemo() {
        return mDemoManager.isDemo();
    }

    @Override
    public void registerListener(final DemoModeListener listener) {
        if (listener == null) {
            LogUtils.warn(this, "Cannot register null listener.");
        } else {
            // HashSet ignores a second add of an equal listener, so each listener gets one
            // callback per change.
            mListeners.add(listener);
        }
    }

    @Override
    public void deregisterListener(final DemoModeListener listener) {
        if (listener == null) {
            LogUtils.warn(this, "Cannot de-register null listener.");
        } else {
            mListeners.remove(listener);
        }
    }

    @Override
    void notifyListeners() {
        for (DemoModeListener listener : mListeners) {
            listener.onDemoFlagChanged();
        }
    }

    /**
     * Returns the live set rather than a copy, so changes made through it change who is notified.
     */
    Set<DemoModeListener> getListeners() {
        return mListeners;
    }

    @Override
    public void demoFlagChanged(boolean isDemo) {
        // The new flag value is not forwarded; listeners get no argument and can read the current
        // state through isDemo.
        notifyListeners();
    }
}
