package com.amazon.pinochle.deviceagent.metrics;

import android.content.Context;

import com.amazon.android.trapz.TLogger;
import com.amazon.client.metrics.AndroidMetricsFactoryImpl;
import com.amazon.client.metrics.MetricEvent;
import com.amazon.client.metrics.MetricsFactory;
import com.amazon.client.metrics.PeriodicMetricReporter;
import com.amazon.client.metrics.PeriodicMetricReporterImpl;
import com.amazon.pinochle.deviceagent.utils.LogUtils;

import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.TimeUnit;

/**
 * Events in mMetricEvents are keyed by metric name. They live from first use until recordMetric,
 * stopTimer, cancelTimer or stopTrackedTimer removes them. One key holds one event, so the
 * namespace passed with an existing key is ignored.
 */
public class MetricsManager {

    private static final String METRICS_PROGRAM_NAME = "Pinochle";
    private static final String TAG = MetricsManager.class.getSimpleName();

    private MetricsFactory mMetricsFactory;
    private PeriodicMetricReporter mPeriodicMetricReporter;
    private Map<String, MetricEvent> mMetricEvents;
    // Tracks any events defined by the client to be unique for this lifecycle of the application
    private Set<String> mUniqueSessionEvents;
    // Use a Map to keep track of MetricEvent per TrapzTraceID
    private Map<String, Integer> mTrapzTraceIdMap = new HashMap<String, Integer>();
    private Context mContext;
    private TLogger mTLogger;

    /**
     * Constructor
     * @param context Android context
     */
    public MetricsManager(Context context) {
        mContext = context;
        // Fails at construction so no later call meets a null factory.
        mMetricsFactory = AndroidMetricsFactoryImpl.getInstance(context);
        if (mMetricsFactory == null) {
            throw new IllegalStateException("Metrics factory is null!");
        }
        mPeriodicMetricReporter = new PeriodicMetricReporterImpl(mMetricsFactory,
                METRICS_PROGRAM_NAME, TAG);
        // Periodic reporting starts as soon as the manager exists, every 60 minutes.
        mPeriodicMetricReporter.startRecordingPeriodically(MetricsConstants.METRICS_REPORT_PERIOD,
                TimeUnit.MINUTES);
        mMetricEvents = new HashMap<String, MetricEvent>();
        // Synchronized so the add in incrementAndRecordUniqueCounter is a single check-and-insert.
        mUniqueSessionEvents = Collections.synchronizedSet(new HashSet<String>());
    }

    /**
     * Create a MetricEvent from MetricsFactory - add it to internal map as well
     * @param namespace - namespace for the metric
     * @param key - MetricEvent name
     * @return MetricEvent record
     */
    private MetricEvent createMetricEvent(String namespace, String key) {
        return createMetricEvent(namespace, key, true);
    }

    /**
     * Create a MetricEvent from MetricsFactory - optionally add to internal map as well
     * @param namespace - namespace for the metric
     * @param key Metric name
     * @param shouldAppendToMap add to internal map as well
     * @return MetricEvent record
     */
    private MetricEvent createMetricEvent(String namespace, String key, boolean shouldAppendToMap) {
        // The key only chooses the map slot. The event itself is created from the program name and
        // the namespace.
        MetricEvent metricEvent = mMetricsFactory.createMetricEvent(METRICS_PROGRAM_NAME, namespace);
        if (shouldAppendToMap) {
            // This replaces any event already under key without recording it.
            mMetricEvents.put(key, metricEvent);
        }
        return metricEvent;
    }

    /**
     * Create a PeriodicMetricEvent from PeriodicMetricReporter. This metric is used for average
     * time metrics that get recorded as part of periodically tracked metrics.
     * @param namespace - namespace for the metric
     * @param key metric name
     * @return MetricEvent metric event object
     */
    private MetricEvent createTrackedMetricEvent(String namespace, String key) {
        MetricEvent metricEvent = mPeriodicMetricReporter.createTrackedMetricEvent(
                METRICS_PROGRAM_NAME, namespace);
        // This also replaces any event under key without recording it.
        mMetricEvents.put(key, metricEvent);
        return metricEvent;
    }

    /**
     * Record a counter.
     * @param namespace - namespace for the metric
     * @param key Counter name
     * @param value counter's value
     */
    public void incrementAndRecordCounter(String namespace, String key, int value) {
        incrementAndRecordCounter(namespace, key, value, null);
    }

    /**
     * Record a counter.
     * @param namespace - namespace for the metric
     * @param key Counter name
     * @param value counter's value
     * @param stringValues optional string value parameter to be recorded
     */
    public final void incrementAndRecordCounter(String namespace, String key, int value, Map<String, String> stringValues) {
        // A fresh event outside the map, published at once, so it never merges with a pending
        // event of the same key.
        MetricEvent metricEvent = createMetricEvent(namespace, key, false);
        metricEvent.incrementCounter(key, value);
        if (stringValues != null) {
            for (Map.Entry<String, String> entry : stringValues.entrySet()) {
                metricEvent.addString(entry.getKey(), entry.getValue());
            }
        }
        mMetricsFactory.record(metricEvent);
    }

    /**
     * Records a metric with the provided name only once during the lifetime of the application
     * @param namespace - namespace for the metric
     * @param metricName name of the metric
     * @param value value of the metric
     */
    public void incrementAndRecordUniqueCounter(String namespace, String metricName, int value) {
        // Try to add the metric name, and if it returns true, we'll record the metric
        if (mUniqueSessionEvents.add(metricName)) {
            // add returns false for a name already seen, so the name is recorded once until
            // clearUniqueSessionEvents. The name stays marked even if recording throws.
            incrementAndRecordCounter(namespace, metricName, value);
        }
    }

    /**
     * Records all the metrics with the provided names only once during the lifetime of the application
     * @param namespace - namespace for the metrics
     * @param metricNames names of the metrics
     * @param value value of each metric
     */
    public void incrementAndRecordUniqueCounters(String namespace, Set<String> metricNames, int value) {
        // A null set records nothing.
        if (metricNames != null) {
            for (String metricName : metricNames) {
                incrementAndRecordUniqueCounter(namespace, metricName, value);
            }
        }
    }

    /**
     * Clears all the unique events currently recorded under this client
     */
    public void clearUniqueSessionEvents() {
        mUniqueSessionEvents.clear();
    }

    /**
     * Increment a counter
     * @param namespace - namespace for the metric
     * @param key Counter name
     * @param value counter's value
     */
    public void incrementCounter(String namespace, String key, int value) {
        // Only accumulates; nothing is published until recordMetric(key). Two calls with 2 each
        // put 4 on the same event.
        MetricEvent metricEvent = mMetricEvents.get(key);
        if (metricEvent == null) {
            metricEvent = createMetricEvent(namespace, key);
        }
        metricEvent.incrementCounter(key, value);
    }

    /**
     * End metrics recording - removes it for the internal map as well
     * @param key Metric name
     */
    public void recordMetric(String key) {
        MetricEvent metricEvent = mMetricEvents.remove(key);
        if (metricEvent != null) {
            mMetricsFactory.record(metricEvent);
        }
    }

    /**
     * Starts a timer for the specified namespace and metric key. The metric event that the timer is
     * associated with is kept in a map using its key to retrieve/stop the event when needed
     * @param namespace - namespace for the metric
     * @param key Metric name
     */
    public void startTimer(String namespace, String key) {
        // If key already holds an event from incrementCounter, the timer goes on that event, and
        // stopTimer(key) publishes both.
        MetricEvent metricEvent = mMetricEvents.get(key);
        if (metricEvent == null) {
            metricEvent = createMetricEvent(namespace, key);
        }
        metricEvent.startTimer(key);
    }

    /**
     * Creates and a metric event for the specified namespace
     * @param namespace - namespace for the metric
     */
    public MetricEvent getMetricEvent(String namespace) {
        // Not stored in the map. The caller owns it and passes it to the MetricEvent overloads
        // below.
        return mMetricsFactory.createMetricEvent(METRICS_PROGRAM_NAME, namespace);
    }
    /**
     * Starts a timer for the specified metric key on the given metric event. The metric event that
     * the timer is associated with is kept by the caller.
     * @param metricEventNS - metric event holding the timer
     * @param key Metric name
     */
    public void startTimer(MetricEvent metricEventNS, String key) {
        metricEventNS.startTimer(key);
    }

    /**
     * Stops an existing timer for the specified metric key AND records (publishes) the counter
     * @param metricEventNS - metric event holding the timer
     * @param key Metric name
     */
    public void stopTimer(MetricEvent metricEventNS, String key) {
        metricEventNS.stopTimer(key);
        // Publishes the whole caller-held event, including anything else added to it.
        mMetricsFactory.record(metricEventNS);
    }

    /**
     * Cancels an existing timer for the specified metric key (does not record the counter)
     * @param metricEventNS - metric event holding the timer
     * @param key Metric name
     */
    public void cancelTimer(MetricEvent metricEventNS, String key) {
        // Nothing is published; the event stays with the caller.
        metricEventNS.removeTimer(key);
    }
    /**
     * Check if timer is running to prevent errant starts and stops.
     * @param key Metric name
     */
    public boolean isTimerRunning(String key) {
        // Reports whether any event is pending under key, not whether a timer was started on it.
        return mMetricEvents.containsKey(key);
    }

    /**
     * Stop an existing timer
     * @param key Metric name
     */
    public void stopTimer(String key) {
        // Removing first means a second stopTimer(key) only logs a warning.
        MetricEvent metricEvent = mMetricEvents.remove(key);
        if (metricEvent == null) {
            String errMessage = String.format("Metric %s doesn't exist", key);
            LogUtils.warn(this, errMessage);
            return;
        }
        metricEvent.stopTimer(key);
        mMetricsFactory.record(metricEvent);
    }

    /**
     * Cancel an existing timer
     * @param key Metric name
     */
    public void cancelTimer(String key) {
        MetricEvent metricEvent = mMetricEvents.remove(key);
        if (null == metricEvent) {
            String errMessage = String.format("Metric %s doesn't exist", key);
            LogUtils.warn(this, errMessage);
            return;
        }
        // Unlike the MetricEvent overload, this still records the event, so other data on it is
        // published.
        metricEvent.removeTimer(key);
        mMetricsFactory.record(metricEvent);
    }

    /**
     * Starts a timer to be added to the periodic tracked metric event. The lifecycle of the event
     * is limited to when the timer is started and stopped.
     * @param namespace - namespace for the metric
     * @param key metric name
     */
    public void startTrackedTimer(String namespace, String key) {
        // If key already holds an untracked event, the timer goes on that event instead of one
        // from the periodic reporter.
        MetricEvent metricEvent = mMetricEvents.get(key);
        if (metricEvent == null) {
            metricEvent = createTrackedMetricEvent(namespace, key);
        }

        metricEvent.startTimer(key);
    }

    /**
     * Stops a timer associated with {@link #startTrackedTimer(String namespace, String)}.
     * @param key metric name
     */
    public void stopTrackedTimer(String key) {
        MetricEvent metricEvent = mMetricEvents.remove(key);
        if (metricEvent == null) {
            String errMessage = String.format("Metric %s doesn't exist", key);
            LogUtils.warn(this, errMessage);
            return;
        }

        // No record call here. The event came from the periodic reporter through
        // createTrackedMetricEvent.
        metricEvent.stopTimer(key);
    }

    /**
     * Record a string value
     * @param namespace - namespace for the metric
     * @param key Metric name
     * @param value String Value for the metric
     */
    public void recordString(String namespace, String key, String value) {
        MetricEvent metricEvent = mMetricEvents.get(key);
        if (metricEvent == null) {
            metricEvent = createMetricEvent(namespace, key);
        }
        metricEvent.addString(key, value);
        // The event stays in the map after recording, so later calls with this key reuse it.
        mMetricsFactory.record(metricEvent);
    }
}
