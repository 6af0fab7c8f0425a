/*
 * Decides whether a failure may be retried from two lists of throwable classes. When enabled, it
 * also walks the failure's cause chain. Concrete policies supply the lists through the constructor
 * and add the delay logic. Equality and hashing cover the lists and the nested-check flag, plus
 * whatever subclasses add.
 */
package com.amazon.retry.policies;

import com.amazon.retry.RetryPolicy;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * A retry policy that tells recoverable failures by their class. A failure that is an instance of
 * an immediately unrecoverable class is never retried, else one that is an instance of a
 * recoverable class is; the causes of a failure are looked at too when asked.
 */
public abstract class AbstractRetryPolicy implements RetryPolicy {

    private final List<Class<? extends Throwable>> mImmediatelyUnrecoverableThrowables;

    private final List<Class<? extends Throwable>> mRecoverableThrowables;

    private final boolean mCheckNestedThrowables;

    protected AbstractRetryPolicy(List<Class<? extends Throwable>> immediatelyUnrecoverableThrowables,
            List<Class<? extends Throwable>> recoverableThrowables, boolean checkNestedThrowables) {
        // Both lists are copied and wrapped, so later changes to the caller's lists cannot alter
        // the policy.
        mImmediatelyUnrecoverableThrowables =
                Collections.unmodifiableList(new ArrayList<Class<? extends Throwable>>(immediatelyUnrecoverableThrowables));
        mRecoverableThrowables =
                Collections.unmodifiableList(new ArrayList<Class<? extends Throwable>>(recoverableThrowables));
        mCheckNestedThrowables = checkNestedThrowables;
    }

    @Override
    public boolean isFailureRecoverable(Throwable failure) {
        boolean recoverable = false;
        final Set<Throwable> seen = new HashSet<Throwable>();
        // When nested checking is off, the step yields null, so only the failure itself is
        // examined. The seen set ends the walk if a cause chain loops back on itself.
        for (Throwable examined = failure; examined != null && seen.add(examined);
                examined = mCheckNestedThrowables ? examined.getCause() : null) {
            // An unrecoverable match anywhere in the chain wins over any recoverable match. For
            // example, a recoverable wrapper around an unrecoverable cause gives false.
            if (isInstanceOfAny(examined, mImmediatelyUnrecoverableThrowables)) {
                return false;
            }
            // Accumulates instead of returning, so later causes can still hit the unrecoverable
            // check. With no match at all, the result stays false.
            recoverable |= isInstanceOfAny(examined, mRecoverableThrowables);
        }
        return recoverable;
    }

    private static boolean isInstanceOfAny(Throwable throwable, List<Class<? extends Throwable>> classes) {
        for (Class<? extends Throwable> throwableClass : classes) {
            if (throwableClass.isInstance(throwable)) {
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean equals(Object obj) {
        // Compares exact runtime classes, so two different subclasses with the same lists are
        // never equal.
        if (obj == null || obj.getClass() != getClass()) {
            return false;
        }
        AbstractRetryPolicy that = (AbstractRetryPolicy) obj;
        return mCheckNestedThrowables == that.mCheckNestedThrowables
                && mImmediatelyUnrecoverableThrowables.equals(that.mImmediatelyUnrecoverableThrowables)
                && mRecoverableThrowables.equals(that.mRecoverableThrowables);
    }

    @Override
    public int hashCode() {
        return (mImmediatelyUnrecoverableThrowables.hashCode() * 31 + mRecoverableThrowables.hashCode()) * 31
                + (mCheckNestedThrowables ? 1 : 0);
    }
}
