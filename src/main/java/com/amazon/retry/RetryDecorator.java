package com.amazon.retry;

import com.google.common.base.Throwables;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.concurrent.Callable;
import java.util.concurrent.atomic.AtomicInteger;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Utility class for creating instances of a type that decorate invoked methods with retry functionality according to
 * a given {@link RetryPolicy}.
 */
public class RetryDecorator {

    //
    // Public
    //

    /**
     * Creates a new decorated instance of the handled object type.
     *
     * @param <T> The handled object type.
     * @param interfaces The interfaces the decorated instance implements.
     * @param object The object that needs retry functionality for the methods invoked on it.
     * @param retryPolicy A {@link RetryPolicy} that will be used by retries when a recoverable failure occurs.
     * @return Instance that implements the given interfaces and whose methods are decorated with
     * automatic retry functionality handled according to the supplied {@link RetryPolicy} instance.
     *
     */
    public final <T> T decorate(final Class<?>[] interfaces, final T object, RetryPolicy retryPolicy) {
        // The proxy uses the target's class loader, so every listed interface must be visible from
        // it. The target must also implement each interface, because the calls are forwarded to it
        // reflectively.
        return (T) Proxy.newProxyInstance(object.getClass().getClassLoader(), interfaces,
            new RetryingInvocationHandler(object, retryPolicy));
    }

    /**
     * Creates a new decorated instance of the handled object type.
     *
     * @param <T> The handled object type.
     * @param api The interface the decorated instance implements.
     * @param object The object that needs retry functionality for the methods invoked on it.
     * @param retryPolicy A {@link RetryPolicy} that will be used by retries when a recoverable failure occurs.
     * @return Instance that fully implements same interface as the given object and whose methods are decorated with
     * automatic retry functionality handled according to the supplied {@link RetryPolicy} instance.
     *
     */
    public final <T> T decorate(final Class<T> api, final T object, RetryPolicy retryPolicy) {
        // Single-interface convenience; the generic return type makes the unchecked cast match the
        // given api.
        final Class<?>[] apiArray = {api};
        return decorate(apiArray, object, retryPolicy);
    }

    //
    // Protected
    //

    /**
     * Callback that can be used to be notified on each retry attempt.
     * <p>
     * This default implementation merely logs the attempt.
     * </p>
     * Note: This callback should pass as quickly as possible due to heavy implication in performance of the
     * underlying operation.
     * @param target The object on which the method is invoked.
     * @param method Called method instance.
     * @param args Arguments of the called method.
     * @param attemptNumber The number of the current attempt.
     */
    protected void onAttempt(Object target, Method method, Object[] args, int attemptNumber) {
        // The logger is named after the target's class rather than this decorator, so attempts are
        // logged under the decorated object's category.
        Logger targetLog = LoggerFactory.getLogger(target.getClass());
        targetLog.debug("Attempt {} for method {} with args {} on object {}.", attemptNumber, method, args, target);
    }

    /**
     * Callback that can be used to collect information about a retry failure. For further information, consult
     * documentation of method {@link #onAttempt(Object, Method, Object[], int)}, the semantic of this method should
     * be very similar.
     * @param target The object on which the method is invoked.
     * @param method Called method instance.
     * @param args Arguments of the called method.
     * @param attemptNumber The number of the current attempt.
     * @param failure The relevant failure.
     */
    protected void onFailure(Object target, Method method, Object[] args, int attemptNumber, Throwable failure) {
        Logger targetLog = LoggerFactory.getLogger(target.getClass());
        // The failure is an extra argument beyond the four placeholders, so SLF4J logs it as the
        // throwable with its stack trace.
        targetLog.debug("Attempt {} for method {} with args {} on object {} failed.", attemptNumber, method, args,
            target, failure);
    }

    /**
     * Callback which determines if the method is decorated with retry functionality. Override this method if you want to
     * achieve finer-grained control over it.
     * <p>
     * This default implementation returns {@code true} for methods other than {@link Object#equals(Object)},
     * {@link Object#hashCode()}, and {@link Object#toString()}.
     * </p>
     * @param method Called method instance.
     * @param args Arguments of the called method.
     */
    protected boolean isDecorated(Method method, Object[] args) {
        // Proxies receive equals, hashCode and toString as methods declared by Object. These
        // methods therefore run once, without retry or callbacks.
        return !method.getDeclaringClass().equals(Object.class);
    }


    //
    // Nested types
    //

    private final class RetryingInvocationHandler implements InvocationHandler {

        //
        // Private
        //

        private final Object object;

        private final RetryPolicy retryPolicy;

        //
        // Constructors
        //

        public RetryingInvocationHandler(final Object object, final RetryPolicy retryPolicy) {
            this.object = object;
            this.retryPolicy = retryPolicy;
        }

        //
        // Public
        //

        @Override
        public Object invoke(final Object proxy, final Method method, final Object[] args) throws Throwable {
            // Undecorated methods make exactly one attempt and get no attempt or failure
            // callbacks.
            if (!isDecorated(method, args)) {
                try {
                    return method.invoke(object, args);
                } catch (InvocationTargetException ite) {
                    // Unwraps the reflection wrapper so the caller sees the target's own
                    // exception.
                    throw ite.getCause();
                }
            }
            // A fresh counter per invocation means attempt numbering restarts at 1 for every call.
            // It is an AtomicInteger because the anonymous callable needs a mutable holder it can
            // capture.
            final AtomicInteger retryCounter = new AtomicInteger(0);
            final Callable<Object> callable = new Callable<Object>() {
                @Override
                public Object call() throws Exception {
                    try {
                        // The counter is incremented before the call, so the first attempt reports
                        // 1 and onFailure reports the same number as its attempt.
                        onAttempt(object, method, args, retryCounter.incrementAndGet());
                        return method.invoke(object, args);
                    } catch (InvocationTargetException ite) {
                        onFailure(object, method, args, retryCounter.get(), ite.getCause());
                        // Exceptions and Errors are rethrown unchanged, which lets the retry
                        // machinery judge the original failure against the policy.
                        Throwables.propagateIfPossible(ite.getCause(), Exception.class);
                        return null;
                    }
                }
            };
            // A new retrying callable is built per invocation, while the policy instance is shared
            // by all invocations, possibly across threads.
            return RetryingCallable.newRetryingCallable(callable, retryPolicy).call();
        }
    }

}
