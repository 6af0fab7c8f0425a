/*
 * Abstract named data source that keeps a set of listeners and calls each one with its name when
 * notifyListeners runs; destroy drops all of them.
 */
package com.amazon.pinochle.deviceagent.producers.datasource;

import java.util.HashSet;
import java.util.Set;

public abstract class DataSource {
    private final String mName;
    /**
     * A HashSet, so registering the same listener twice keeps one entry and notification order is
     * unspecified.
     */
    private final Set<DataSourceListener> mListeners;

    public DataSource(String dataSourceName) {
        mName = dataSourceName;
        mListeners = new HashSet<DataSourceListener>();
    }

    public String getName() {
        return mName;
    }

    public void registerListener(DataSourceListener listener) {
        if (listener != null) {
            mListeners.add(listener);
        }
    }

    public void deregisterListener(DataSourceListener listener) {
        if (listener != null) {
            mListeners.remove(listener);
        }
    }

    protected void notifyListeners() {
        // Iterates the live set, so registering or deregistering from inside a callback throws
        // ConcurrentModificationException.
        for (DataSourceListener listener : mListeners) {
            listener.onDataSourceUpdated(mName);
        }
    }

    protected boolean hasListeners() {
        return !mListeners.isEmpty();
    }

    protected void destroy() {
        mListeners.clear();
    }

    /**
     * Returns the set itself, not a copy.
     */
    Set<DataSourceListener> getListeners() {
        return mListeners;
    }

    public static interface DataSourceListener {
        void onDataSourceUpdated(String dataSourceName);
    }
}
