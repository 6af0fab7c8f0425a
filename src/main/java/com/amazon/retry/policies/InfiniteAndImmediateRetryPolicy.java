/*
 * Reports a zero retry delay for every attempt, so a failure the superclass accepts as recoverable
 * is retried at once with no bound on attempts. Each constructor ends in the superclass
 * constructor; the varargs forms pass an empty unrecoverable list and a copy of the given classes
 * as the recoverable list.
 */
package com.amazon.retry.policies;

import com.google.common.collect.ImmutableList;

import java.util.Collections;
import java.util.Date;
import java.util.List;

/**
 * Simple implementation of {@link AbstractRetryPolicy} where recoverable failures are retried immediately, with no
 * delay. As the class name suggests, this implementation may lead to an infinite retry loop.
 */
public class InfiniteAndImmediateRetryPolicy extends AbstractRetryPolicy {

    //
    // Constructors
    //

    public InfiniteAndImmediateRetryPolicy(List<Class<? extends Throwable>> immediatelyUnrecoverableThrowables,
        List<Class<? extends Throwable>> recoverableThrowables) {
        super(immediatelyUnrecoverableThrowables, recoverableThrowables, false);
    }

    public InfiniteAndImmediateRetryPolicy(List<Class<? extends Throwable>> immediatelyUnrecoverableThrowables,
        List<Class<? extends Throwable>> recoverableThrowables, boolean checkNestedThrowables) {
        super(immediatelyUnrecoverableThrowables, recoverableThrowables, checkNestedThrowables);
    }

    @SafeVarargs
    public InfiniteAndImmediateRetryPolicy(Class<? extends Throwable>... recoverableThrowables) {
        // ImmutableList.copyOf copies the varargs array, so later changes to the caller's array do
        // not reach the policy, and a null element throws here.
        this(Collections.<Class<? extends Throwable>>emptyList(),
            ImmutableList.<Class<? extends Throwable>>copyOf(recoverableThrowables), false);
    }

    public InfiniteAndImmediateRetryPolicy(boolean checkNestedThrowables,
        Class<? extends Throwable>... recoverableThrowables) {
        this(Collections.<Class<? extends Throwable>>emptyList(),
            ImmutableList.<Class<? extends Throwable>>copyOf(recoverableThrowables), checkNestedThrowables);
    }

    //
    // Public
    //

    @Override
    public long nextDelayMillis(Date firstAttemptStartInstant, int completedAttemptsCount) {
        // Returning 0 rather than -1 means the delay never asks for retrying to stop.
        return 0L;
    }

}
