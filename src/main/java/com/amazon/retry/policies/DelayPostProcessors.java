package com.amazon.retry.policies;

/**
 * Holds static factories only and is not instantiable.
 */
public final class DelayPostProcessors {

    //
    // Public
    //

    /**
     * Creates a post-processor that performs no modification of the input retry delay.
     * @return Identity post-processor.
     */
    public static DelayPostProcessor createIdentityDelayPostProcessor() {
        // The identity case uses a jitter coefficient of 0.0, which scales the random shift to
        // zero and leaves the suggested delay unchanged.
        return new RandomAndLessThanDelayPostProcessor(0.0);
    }

    /**
     * Creates a post-processor that shifts the input retry delay to a uniformly-distributed random value. The shifted
     * value will always be less than the input value. The shift of output value in respect to input value will be a
     * uniformly-distributed floating point random value in interval {@code [0.0, 1.0)} multiplied by 0.5. Note that
     * the result will be truncated to an integer value.
     * @return Post-processor in default configuration.
     */
    public static DelayPostProcessor createRandomAndLessThanDelayPostProcessor() {
        // Uses a default coefficient of 0.5, so the random factor falls in [0.0, 0.5).
        return createRandomAndLessThanDelayPostProcessor(0.5);
    }

    /**
     * Creates a post-processor that shifts the input retry delay to a uniformly-distributed random value. The shifted
     * value will always be less than the input value. The shift of output value in respect to input value will be a
     * uniformly-distributed floating point random value in interval {@code [0.0, 1.0)} multiplied by {@code
     * jitterScalingCoefficient}. Note that the result will be truncated to an integer value.
     * @param jitterScalingCoefficient Parameter for tuning the size of jitter.
     * @return Post-processor in desired configuration.
     */
    public static DelayPostProcessor createRandomAndLessThanDelayPostProcessor(double jitterScalingCoefficient) {
        return new RandomAndLessThanDelayPostProcessor(jitterScalingCoefficient);
    }

    //
    // Private
    //

    private DelayPostProcessors() {
        // Throwing here, rather than just keeping the constructor private, also blocks
        // instantiation through reflection.
        throw new AssertionError();
    }

}
