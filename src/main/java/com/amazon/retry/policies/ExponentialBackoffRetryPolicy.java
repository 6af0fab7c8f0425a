/*
 * Builds a retry policy that treats only the builder's listed throwable classes as recoverable,
 * and never looks at causes. After the n-th failure, the delay is multiplier times coefficient to
 * the power n-1. Once maxAttempts failures have been seen, the policy returns -1. Every delay,
 * including the -1, passes through a DelayPostProcessor before it is returned.
 */
package com.amazon.retry.policies;

import java.util.Arrays;
import java.util.Collections;
import java.util.Date;

/**
 * Retries recoverable failures after delays that grow by a coefficient: multiplier,
 * multiplier * coefficient, multiplier * coefficient^2, ... until maxAttempts attempts, the first
 * included, have been made.
 */
public class ExponentialBackoffRetryPolicy extends AbstractRetryPolicy {

    private final int mMaxAttempts;

    private final long mMultiplierMillis;

    private final double mBackoffCoefficient;

    private final DelayPostProcessor mDelayPostProcessor;

    private ExponentialBackoffRetryPolicy(Builder builder) {
        // No class is immediately unrecoverable and causes are not examined, so only the failure's
        // own class decides recoverability.
        super(Collections.<Class<? extends Throwable>>emptyList(), builder.mRecoverableThrowables, false);
        mMaxAttempts = builder.mMaxAttempts;
        mMultiplierMillis = builder.mMultiplierMillis;
        mBackoffCoefficient = builder.mBackoffCoefficient;
        // The post processor is fixed here; the builder offers no way to choose another.
        mDelayPostProcessor = DelayPostProcessors.createIdentityDelayPostProcessor();
    }

    @Override
    public long nextDelayMillis(Date firstAttemptStartInstant, int completedAttemptsCount) {
        // Example with maxAttempts 3, multiplier 100 and coefficient 2: after 1 failure the raw
        // delay is 100, after 2 it is 200, and after 3 the result is -1 and no retry follows.
        if (completedAttemptsCount >= mMaxAttempts) {
            return mDelayPostProcessor.getDelayMillisFor(-1L);
        }
        // A double saturates instead of overflowing, and the cast caps it at Long.MAX_VALUE.
        final double delay = mMultiplierMillis * Math.pow(mBackoffCoefficient, completedAttemptsCount - 1);
        // Casting truncates fractional milliseconds. For example, 100 times 1.5 squared is 225.0,
        // which becomes 225.
        return mDelayPostProcessor.getDelayMillisFor((long) delay);
    }

    @Override
    public boolean equals(Object obj) {
        if (!super.equals(obj)) {
            return false;
        }
        ExponentialBackoffRetryPolicy that = (ExponentialBackoffRetryPolicy) obj;
        // The coefficient is compared here but not hashed, which still keeps equal policies
        // hashing alike.
        return mMaxAttempts == that.mMaxAttempts && mMultiplierMillis == that.mMultiplierMillis
                && mBackoffCoefficient == that.mBackoffCoefficient;
    }

    @Override
    public int hashCode() {
        return (super.hashCode() * 31 + mMaxAttempts) * 31 + Long.valueOf(mMultiplierMillis).hashCode();
    }

    /**
     * Builds an {@link ExponentialBackoffRetryPolicy}: one attempt and no recoverable failures
     * unless told otherwise.
     */
    public static class Builder {

        /**
         * With these defaults the first failure is never retried, because one completed attempt
         * already reaches the maximum.
         */
        private int mMaxAttempts = 1;

        private long mMultiplierMillis = 0;

        private double mBackoffCoefficient = 1;

        private java.util.List<Class<? extends Throwable>> mRecoverableThrowables =
                Collections.<Class<? extends Throwable>>emptyList();

        public Builder withMaxAttempts(int maxAttempts) {
            // Rejects zero and negative values, so at least one attempt is always made.
            if (maxAttempts < 1) {
                throw new IllegalArgumentException("maxAttempts must be at least 1: " + maxAttempts);
            }
            mMaxAttempts = maxAttempts;
            return this;
        }

        public Builder withMultiplierMillis(long multiplierMillis) {
            if (multiplierMillis < 0) {
                throw new IllegalArgumentException("multiplierMillis must not be negative: " + multiplierMillis);
            }
            mMultiplierMillis = multiplierMillis;
            return this;
        }

        public Builder withBackoffCoefficient(double backoffCoefficient) {
            // Written as a negated comparison so that NaN is rejected along with values below 1.
            if (!(backoffCoefficient >= 1)) {
                throw new IllegalArgumentException("backoffCoefficient must be at least 1: " + backoffCoefficient);
            }
            mBackoffCoefficient = backoffCoefficient;
            return this;
        }

        @SafeVarargs
        public final Builder withRecoverableThrowables(Class<? extends Throwable>... recoverableThrowables) {
            // Keeps a list view over the varargs array. The policy constructor copies it at build
            // time, so each built policy has its own snapshot.
            mRecoverableThrowables = Arrays.asList(recoverableThrowables);
            return this;
        }

        public ExponentialBackoffRetryPolicy build() {
            // The builder stays usable afterwards, and later changes do not affect policies
            // already built.
            return new ExponentialBackoffRetryPolicy(this);
        }
    }
}
