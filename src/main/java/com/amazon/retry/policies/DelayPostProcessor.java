package com.amazon.retry.policies;

import javax.annotation.concurrent.ThreadSafe;

/**
 * Post-processor of retry delay values. Actual retry delay value queried by retry policies can be post-processed by
 * this object before it is used to schedule a next retry. Implementations of this interface should be thread-safe.
 */
@ThreadSafe
public interface DelayPostProcessor {

    //
    // Public
    //

    /**
     * Calculates actual delay value that should be used for the next attempt.
     * @param suggestedDelayMillis Retry delay value suggested by a retry policy.
     * @return Calculated delay value. If {@code -1} then this value should be normally returned when fetched by
     * {@linkplain com.amazon.retry.RetryPolicy#nextDelayMillis(java.util.Date, int) retry policy}. Implementations
     * should make sure that this constant is preserved.
     */
    long getDelayMillisFor(long suggestedDelayMillis);

}
