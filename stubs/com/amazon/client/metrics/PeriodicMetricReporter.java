// Stand-in for the device metrics service's periodic reporter.
package com.amazon.client.metrics;

import java.util.concurrent.TimeUnit;

public interface PeriodicMetricReporter {
    void startRecordingPeriodically(long period, TimeUnit unit);

    MetricEvent createTrackedMetricEvent(String program, String source);
}
