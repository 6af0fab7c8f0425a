package com.amazon.retry.policies;

import java.util.Collections;
import java.util.Date;

/**
 * Simple implementation of {@link AbstractRetryPolicy} that never asks for a retry. As the class name suggests,
 * this implementation guarantees that a failed attempt will not be retried.
 */
public class NoRetryPolicy extends AbstractRetryPolicy {

    //
    // Constructors
    //

    public NoRetryPolicy() {
        // Classification lists are empty because the delay below never permits a retry.
        super(Collections.<Class<? extends Throwable>>emptyList(),
            Collections.<Class<? extends Throwable>>emptyList(), false);
    }

    //
    // Public
    //

    @Override
    public long nextDelayMillis(Date firstAttemptStartInstant, int completedAttemptsCount) {
        // -1 signals that no retry is needed, so the first failure is final.
        return -1L;
    }
}
