/*
 * Applies random jitter that can only shorten a positive delay, by up to the jitter coefficient's
 * share of it. Delays of zero or less pass through unchanged.
 */
package com.amazon.retry.policies;

import java.util.Random;

/**
 * Shortens a suggested delay by a random share of at most the jitter coefficient; -1 (no retry)
 * and other values of zero or less are kept as they are.
 */
class RandomAndLessThanDelayPostProcessor implements DelayPostProcessor {

    private static final Random RANDOM = new Random();

    private final double mJitterScalingCoefficient;

    RandomAndLessThanDelayPostProcessor(double jitterScalingCoefficient) {
        // The negated comparison rejects NaN as well as negative values.
        if (!(jitterScalingCoefficient >= 0)) {
            throw new IllegalArgumentException("The jitter coefficient must not be negative: " + jitterScalingCoefficient);
        }
        mJitterScalingCoefficient = jitterScalingCoefficient;
    }

    @Override
    public long getDelayMillisFor(long suggestedDelayMillis) {
        // Keeps the -1 no-retry signal and zero delays intact.
        if (suggestedDelayMillis <= 0) {
            return suggestedDelayMillis;
        }
        // Example: 1000 ms with coefficient 0.5 and a random 0.4 gives 1000 × (1 − 0.2) = 800. The
        // floor at 0 covers coefficients above 1.
        return Math.max(0L, (long) (suggestedDelayMillis * (1.0 - RANDOM.nextDouble() * mJitterScalingCoefficient)));
    }
}
