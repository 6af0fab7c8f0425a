/*
 * Tests the retry library. It covers how the retrying callable counts attempts and rethrows
 * failures, how the exponential backoff policy grows its delays, how the jitter post-processor
 * shortens them, and how the decorator retries calls made through an interface. The shared policy
 * helper sets the delay multiplier to zero, so retries do not sleep. The failing helper throws one
 * fixed exception for a set number of calls and then succeeds.
 */
package com.amazon.retry;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.amazon.retry.policies.DelayPostProcessor;
import com.amazon.retry.policies.DelayPostProcessors;
import com.amazon.retry.policies.ExponentialBackoffRetryPolicy;

import org.junit.Test;

import java.io.IOException;
import java.util.Date;
import java.util.concurrent.Callable;
import java.util.concurrent.atomic.AtomicInteger;

public class RetryTest {

    private static RetryPolicy policy(int maxAttempts) {
        // A multiplier of 0 makes every delay 0, so the retry tests run without waiting. Only
        // IOException and its subclasses are retried.
        return new ExponentialBackoffRetryPolicy.Builder().withMaxAttempts(maxAttempts).withMultiplierMillis(0)
                .withBackoffCoefficient(2).withRecoverableThrowables(IOException.class).build();
    }

    /**
     * The same failure instance is thrown on each of the first failures calls. This lets a test
     * check that the exact exception is rethrown.
     */
    private static Callable<String> failing(final AtomicInteger calls, final Exception failure, final int failures) {
        return new Callable<String>() {
            @Override
            public String call() throws Exception {
                if (calls.incrementAndGet() <= failures) {
                    throw failure;
                }
                return "done";
            }
        };
    }

    @Test
    public void maxAttemptsCountsTheFirstAttemptAndTheLastFailureIsThrown() throws Exception {
        AtomicInteger calls = new AtomicInteger();
        IOException failure = new IOException("down");
        try {
            // With 10 failures and 3 attempts, the callable never succeeds. maxAttempts therefore
            // caps the total calls, the first included, at 3.
            new RetryingCallable<String>(failing(calls, failure, 10), policy(3)).call();
            fail();
        } catch (IOException e) {
            // The last failure comes out as the same instance, not wrapped.
            assertSame(failure, e);
        }
        assertEquals(3, calls.get());
    }

    @Test
    public void recoverableFailuresAreRetriedUntilSuccess() throws Exception {
        AtomicInteger calls = new AtomicInteger();
        // Two failures are followed by a success on call 3, within the 4 attempts allowed.
        assertEquals("done", RetryingCallable.newRetryingCallable(failing(calls, new IOException(), 2), policy(4)).call());
        assertEquals(3, calls.get());
    }

    @Test
    public void unrecoverableFailureIsThrownAtOnce() throws Exception {
        AtomicInteger calls = new AtomicInteger();
        try {
            new RetryingCallable<String>(failing(calls, new IllegalStateException("no account"), 10), policy(4)).call();
            fail();
        } catch (IllegalStateException expected) {
            // IllegalStateException is not among the recoverable throwables, so the first failure
            // ends the retries.
            assertEquals(1, calls.get());
        }
    }

    @Test
    public void delaysGrowByTheCoefficientUntilNoAttemptIsLeft() {
        RetryPolicy policy = new ExponentialBackoffRetryPolicy.Builder().withMaxAttempts(4).withMultiplierMillis(15000)
                .withBackoffCoefficient(2).withRecoverableThrowables(IOException.class).build();
        Date start = new Date();
        // Each delay is 15000 ms times 2 raised to attempt minus one: 15000, 30000, 60000.
        assertEquals(15000, policy.nextDelayMillis(start, 1));
        assertEquals(30000, policy.nextDelayMillis(start, 2));
        assertEquals(60000, policy.nextDelayMillis(start, 3));
        // After attempt 4 of 4, no attempt is left, and the policy returns -1 instead of a delay.
        assertEquals(-1, policy.nextDelayMillis(start, 4));
    }

    @Test
    public void jitterKeepsNoRetryAndShortensOtherDelaysByAtMostItsShare() {
        DelayPostProcessor jitter = DelayPostProcessors.createRandomAndLessThanDelayPostProcessor();
        // -1, which means no retry, passes through unchanged.
        assertEquals(-1, jitter.getDelayMillisFor(-1));
        for (int i = 0; i < 100; i++) {
            long delay = jitter.getDelayMillisFor(1000);
            // For a 1000 ms delay, every result lies between 500 and 1000. The delay is cut by at
            // most half and never raised.
            assertTrue(String.valueOf(delay), delay >= 500 && delay <= 1000);
        }
    }

    /** A service a caller reaches through the decorator. */
    public interface Service {
        /**
         * The decorator is given this interface's class, and calls on the decorated object are
         * retried by policy.
         */
        String fetch() throws IOException;
    }

    @Test
    public void decoratorRetriesAWrappedCall() throws Exception {
        final AtomicInteger calls = new AtomicInteger();
        Service flaky = new Service() {
            @Override
            public String fetch() throws IOException {
                if (calls.incrementAndGet() < 3) {
                    throw new IOException("timeout");
                }
                return "value";
            }
        };
        // The wrapped service fails twice and returns its value on call 3, within the 5 attempts
        // allowed.
        assertEquals("value", new RetryDecorator().decorate(Service.class, flaky, policy(5)).fetch());
        assertEquals(3, calls.get());
    }
}
