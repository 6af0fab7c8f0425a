/*
 * Wraps a Callable so that each failure is checked against a RetryPolicy. The policy decides
 * whether to give up or to sleep and try again. The policy is asked twice per failure: first
 * whether the failure is recoverable, then for the next delay. The delay is computed from the
 * first attempt's start and the number of failures so far.
 */
package com.amazon.retry;

import java.util.Date;
import java.util.concurrent.Callable;

/**
 * Calls a callable until it succeeds, its failure is unrecoverable, or the policy allows no more
 * attempts; the last failure is then thrown unchanged.
 *
 * @param <T> the result type.
 */
public class RetryingCallable<T> implements Callable<T> {

    private final Callable<T> mCallable;

    private final RetryPolicy mRetryPolicy;

    public RetryingCallable(Callable<T> callable, RetryPolicy retryPolicy) {
        mCallable = callable;
        mRetryPolicy = retryPolicy;
    }

    public static <T> RetryingCallable<T> newRetryingCallable(Callable<T> callable, RetryPolicy retryPolicy) {
        return new RetryingCallable<T>(callable, retryPolicy);
    }

    @Override
    public T call() throws Exception {
        // Captured once and passed to the policy on every failure, so time-based policies measure
        // from the first attempt rather than from the latest one.
        final Date firstAttemptStart = new Date();
        int completedAttempts = 0;
        while (true) {
            try {
                return mCallable.call();
            } catch (Exception e) {
                // Counts the attempt that just failed, so the first failure asks the policy with
                // 1.
                completedAttempts++;
                if (!mRetryPolicy.isFailureRecoverable(e)) {
                    throw e;
                }
                final long delay = mRetryPolicy.nextDelayMillis(firstAttemptStart, completedAttempts);
                // A negative delay means the policy has no attempts left. The caller gets the
                // original failure, not a wrapper.
                if (delay < 0) {
                    throw e;
                }
                // A zero delay retries at once, without sleeping.
                if (delay > 0) {
                    try {
                        Thread.sleep(delay);
                    } catch (InterruptedException interrupted) {
                        // Restores the interrupt flag so callers can still see the interruption.
                        // The rethrown exception is the last task failure, not the
                        // InterruptedException.
                        Thread.currentThread().interrupt();
                        throw e;
                    }
                }
            }
        }
    }
}
