package com.amazon.retry;

import java.util.Date;

import javax.annotation.concurrent.ThreadSafe;

/**
 * Policy that provides information about retrying failed attempts. After a failure occurs, the underlying framework
 * will first check if it makes sense to retry the failed task and then, in the case it does make sense, calculate a
 * time delay between the last attempt and the next retry. Note that an instance of this type should perform as quickly
 * as possible, because retrying happens immediately after a failure occurs.
 * <p>
 * Implementors should make sure that whole implementation is thread-safe.
 * </p>
 * <p>
 * Note that instances of this type can be compared. Implement {@link #equals(Object)} and {@link #hashCode()} if you
 * want to comply to standard {@link Object} specification.
 * </p>
 */
@ThreadSafe
public interface RetryPolicy {

    //
    // Public
    //

    /**
     * Callback which tells the retry framework if this failure can be appesed by repeating the task, i.e. if the
     * failure is recoverable.
     * @param failure The failure to check.
     * @return {@code true} if the failure is recoverable, and {@code false} otherwise.
     */
    boolean isFailureRecoverable(Throwable failure);

    /**
     * Callback which tells the retry framework how much time delay should it use between a failed retry attempt and
     * the next retry attempt.
     * @param firstAttemptStartInstant Start instant of the first attempt.
     * @param completedAttemptsCount The number of completed attempts so far.
     * @return Time delay between the last attempt (now failed) and the next retry attempt. If the next retry is not
     * needed (i.e. it will never succeed), method should return {@code -1}.
     * Prefer method {@link #isFailureRecoverable(Throwable)}.
     */
    long nextDelayMillis(Date firstAttemptStartInstant, int completedAttemptsCount);

}
