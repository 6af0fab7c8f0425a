// Stand-in for a device metrics event: keeps its counters, strings and timers; stopping or removing a
// timer that is not running does nothing.
package com.amazon.client.metrics;

import java.util.LinkedHashMap;
import java.util.Map;

public class MetricEvent {
    private final String mProgram;
    private final String mSource;
    private final Map<String, Double> mCounters = new LinkedHashMap<String, Double>();
    private final Map<String, String> mStrings = new LinkedHashMap<String, String>();
    private final Map<String, Long> mRunningTimers = new LinkedHashMap<String, Long>();
    private final Map<String, Long> mTimers = new LinkedHashMap<String, Long>();

    public MetricEvent(String program, String source) {
        mProgram = program;
        mSource = source;
    }

    public synchronized void incrementCounter(String name, double value) {
        Double current = mCounters.get(name);
        mCounters.put(name, (current == null ? 0 : current) + value);
    }

    public synchronized void addString(String name, String value) {
        mStrings.put(name, value);
    }

    public synchronized void startTimer(String name) {
        mRunningTimers.put(name, System.currentTimeMillis());
    }

    public synchronized void stopTimer(String name) {
        Long start = mRunningTimers.remove(name);
        if (start != null) {
            mTimers.put(name, System.currentTimeMillis() - start);
        }
    }

    public synchronized void removeTimer(String name) {
        mRunningTimers.remove(name);
        mTimers.remove(name);
    }

    @Override
    public synchronized String toString() {
        return mProgram + "/" + mSource + " counters=" + mCounters + " strings=" + mStrings + " timers=" + mTimers;
    }
}
