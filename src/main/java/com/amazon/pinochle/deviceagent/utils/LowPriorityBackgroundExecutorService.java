package com.amazon.pinochle.deviceagent.utils;

import android.os.Process;

import java.util.Collection;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

/**
 *  	ExecutorService decorator which executes its submitted tasks
 *  	in a low priority background thread.
 *
 *  1. Any Runnable/Callable passed is decorated with a low priority
 *     version and then passed on to ExecutorService.
 *
 *  2. The wrapper Runnable/Callable implementation sets
 *  	the priority of the current task's tid(thread id) to the
 *  	background priority level before running the user's code.
 */
public class LowPriorityBackgroundExecutorService implements ExecutorService {

    /** Provides executor facility in low priority thread. */
    private final ExecutorService mExecutorService;

    /** Simple message identifier. */
    private static final String TAG = "LPBExecutorService";

    /**
     * Creates a LowPriorityBackgroundExecutorService with fixed number of worker threads,
     * half the available processors but at least one.
     */
    public LowPriorityBackgroundExecutorService() {
        // With 8 processors this gives 4 workers. With 1 processor 1/2 is 0, so max raises it to
        // 1.
        this(Math.max(1, Runtime.getRuntime().availableProcessors() / 2));
    }

    /**
     * Creates a LowPriorityBackgroundExecutorService with fixed number of worker threads.
     * @param workers The number of worker threads to be used.
     */
    public LowPriorityBackgroundExecutorService(int workers) {
        // Every worker thread gets the same name, TAG.
        this(Executors.newFixedThreadPool(workers, new ThreadFactory() {
            @Override
            public Thread newThread(Runnable r) {
                return new Thread(r, TAG);
            }
        }));
    }


    /**
     * Creates a LowPriorityBackgroundExecutorService delegating to the given executor.
     */
    LowPriorityBackgroundExecutorService(final ExecutorService executorService) {
        // The given executor is used as is. Shutdown and the other delegated calls act on it
        // directly.
        this.mExecutorService = executorService;
    }

    /**
     * Set the priority of current thread.
     * @param tid Thread id
     */
    void setToBackgroundPriority(int tid) {
        // Android thread priorities follow Linux nice values, where a larger number means lower
        // priority.
        Process.setThreadPriority(tid, 9);
    }

    /**
     * Do not use this method of ExecutorService
     * Use submit(Runnable run) from ExecutorService(interface).
     */
    @Override
    @Deprecated
    public void execute(final Runnable mRun) {
       // A null task is logged and dropped instead of throwing.
       if(mRun == null) {
           LogUtils.warn(this, "Failed to submit task on thread pool. Runnable is null.");
       }
       else {
           final Runnable wrappedLowPriorityRunnable = new Runnable() {
               @Override
               public void run() {
                   // Set at the start of every task because pool threads are reused. The priority
                   // is never restored, so the thread keeps it afterwards.
                   setToBackgroundPriority(Process.myTid());
                   mRun.run();
               }
           };

           mExecutorService.execute(wrappedLowPriorityRunnable);
       }
    }

    /**
     * Submits a value-returning task, run at background priority.
     * @param cRun task to be submitted.
     * @return Future of the wrapped callable, or null if the callable is null.
     */
    @Override
    public <T> Future<T> submit(final Callable<T> cRun) {
        Future<T> futureT;
        // Returns null for a null callable, so callers must check the result before using it.
        if (cRun == null) {
            LogUtils.warn(this, "Failed to submit task on thread pool. Callable is null.");
            futureT = null;
        }
        else {
            final Callable<T> wrappedLowPriorityCallable = new Callable<T>() {
                @Override
                public T call() throws Exception {
                    setToBackgroundPriority(Process.myTid());
                    return cRun.call();
                }
            };
            futureT = mExecutorService.submit(wrappedLowPriorityCallable);
        }
        return  futureT;
    }

    /**
     * @param rRun Runnables to be submitted.
     * @param result result of the runnable.
     * @return Future future that holds the low priority version of supplied Runnable.
     */
    @Override
    public <T> Future<T> submit(final Runnable rRun, final T result) {
        Future<T> futureT;
        if (rRun == null) {
            LogUtils.warn(this, "Failed to submit task on thread pool. Runnable is null.");
            futureT = null;
        }
        else {
            final Runnable wrappedLowPriorityRunnable = new Runnable() {
                @Override
                public void run() {
                    setToBackgroundPriority(Process.myTid());
                    rRun.run();
                }
            };

            // The returned Future yields result once the wrapped runnable completes.
            futureT = mExecutorService.submit(wrappedLowPriorityRunnable,result);

        }
        return futureT;
    }

    /**
     * Submits a Runnable task which can be run in different thread.
     * @param runnable to be submitted
     * @return Future future that holds the low priority version of
     * supplied Runnable
     */
    @Override
    public Future<?> submit(final Runnable runnable) {
        Future<?>    futureT;
        if (runnable == null) {
            LogUtils.warn(this, "Failed to submit task on thread pool. Runnable is null.");
            futureT = null;
        }
        else {
            final Runnable wrappedLowPriorityRunnable = new Runnable() {
                @Override
                public void run() {
                    setToBackgroundPriority(Process.myTid());
                    runnable.run();
                }
            };

            // Same null rule as the other submit forms.
            futureT = mExecutorService.submit(wrappedLowPriorityRunnable);
        }
        return futureT;
    }

    // For methods other than execute(*) and submit(*); we
    // delegate calls to ExecutorService(concrete implementation)

    @Override
    public void shutdown() {
        // Shuts down the delegate. Tasks already queued still run.
        mExecutorService.shutdown();
    }

    @Override
    public List<Runnable> shutdownNow() {
        return mExecutorService.shutdownNow();
    }

    @Override
    public boolean isShutdown() {
        return mExecutorService.isShutdown();
    }

    @Override
    public boolean isTerminated() {
        return  mExecutorService.isTerminated();
    }

    @Override
    public boolean awaitTermination(long timeout, TimeUnit unit) throws InterruptedException {
        return mExecutorService.awaitTermination(timeout, unit);
    }

    /**
     * invokeAll and invokeAny pass tasks through unwrapped. Those tasks run at whatever priority
     * the worker thread was left with.
     */
    @Override
    public <T> List<Future<T>> invokeAll(Collection<? extends Callable<T>> tasks) throws InterruptedException {
        return mExecutorService.invokeAll(tasks);
    }

    @Override
    public <T> List<Future<T>> invokeAll(Collection<? extends Callable<T>> tasks,
                                    long timeout,
                                    TimeUnit unit)
            throws InterruptedException {
        return mExecutorService.invokeAll(tasks,timeout,unit);
    }

    @Override
    public <T> T invokeAny(Collection<? extends Callable<T>> tasks)
            throws InterruptedException, ExecutionException {
        return mExecutorService.invokeAny(tasks);
    }

    @Override
    public <T> T invokeAny(Collection<? extends Callable<T>> tasks,
                       long timeout,
                       TimeUnit unit)
            throws InterruptedException, ExecutionException, TimeoutException {
        return mExecutorService.invokeAny(tasks,timeout,unit);
    }
}
