package com.amazon.pinochle.deviceagent.utils;

import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

/**
 * The class is used to support multithreaded processing in Pinochle.
 */

public abstract class ThreadPool {

    /**
     * Created lazily under the class lock in getInstance.
     */
    private static ThreadPool sInstance = null;

    /**
     * Get the ThreadPool instance.
     *
     * @return the ThreadPool instance.
     */
    public static synchronized ThreadPool getInstance() {
        if (sInstance == null) {
            sInstance = new ThreadPoolImpl();
        }
        return sInstance;
    }

    /**
     * Submit a runnable to run.
     *
     * @param task the task to be run.
     */
    public abstract void submitTask(Runnable task);

    /**
     * Submit a callable to run.
     *
     * @param callable the task to be run.
     * @return Future.
     */
    public abstract <T> Future<T> submitTask(Callable<T> callable);

    /**
     * Schedules the given periodic task.
     *
     * @param task         task to be run periodically.
     * @param initialDelay initial delay after which task will be set for being run periodically
     * @param period       period for which task will set to run.
     * @param timeUnit     unit of time, e.g. milliseconds.
     */
    public abstract void scheduleAtFixedRate(Runnable task, long initialDelay, long period, TimeUnit timeUnit);

    /**
     * Default Implementation of ThreadPool.
     */
    private static final class ThreadPoolImpl extends ThreadPool {

        /**
         * One worker per processor. These threads are never shut down.
         */
        private final ExecutorService mExecutorService = Executors.newFixedThreadPool(Runtime.getRuntime()
                .availableProcessors());
        /**
         * Callables run on their own threads, so tasks that wait on them cannot take all the threads.
         */
        private final ExecutorService mCallableExecutorService = Executors.newFixedThreadPool(Runtime.getRuntime()
                .availableProcessors());
        /**
         * One thread runs every periodic task, so a long run delays the others. A task that throws
         * is not run again.
         */
        private final ScheduledExecutorService mScheduledExecutorService = Executors.newSingleThreadScheduledExecutor();

        @Override
        public void submitTask(final Runnable task) {
            // The returned Future is discarded, so exceptions thrown by the task are never
            // reported.
            mExecutorService.submit(task);
        }

        @Override
        public <T> Future<T> submitTask(Callable<T> callable) {
            return mCallableExecutorService.submit(callable);
        }

        @Override
        public void scheduleAtFixedRate(Runnable task, long initialDelay, long period, TimeUnit timeUnit) {
            mScheduledExecutorService.scheduleAtFixedRate(task, initialDelay, period, timeUnit);
        }
    }
}
