// Stand-in for the device metrics service's periodic reporter: records its tracked events on a daemon
// timer, so that it never keeps the process alive.
package com.amazon.client.metrics;

import java.util.List;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.TimeUnit;

public class PeriodicMetricReporterImpl implements PeriodicMetricReporter {
    private final MetricsFactory mFactory;
    private final List<MetricEvent> mTracked = new CopyOnWriteArrayList<MetricEvent>();

    public PeriodicMetricReporterImpl(MetricsFactory factory, String program, String source) {
        mFactory = factory;
    }

    @Override
    public void startRecordingPeriodically(long period, TimeUnit unit) {
        long millis = unit.toMillis(period);
        new Timer("PeriodicMetricReporter", true).schedule(new TimerTask() {
            @Override
            public void run() {
                for (MetricEvent event : mTracked) {
                    mFactory.record(event);
                }
            }
        }, millis, millis);
    }

    @Override
    public MetricEvent createTrackedMetricEvent(String program, String source) {
        MetricEvent event = mFactory.createMetricEvent(program, source);
        mTracked.add(event);
        return event;
    }
}
