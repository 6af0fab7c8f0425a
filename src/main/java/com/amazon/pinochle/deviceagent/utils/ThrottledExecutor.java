package com.amazon.pinochle.deviceagent.utils;

/**
 * A utility that can be used to throttle the number of Runnables
 * that can be run at any given point in time.
 */
public interface ThrottledExecutor {
    /**
     * Queue up a task to run at some point in the future.
     *
     * @param task the task to run
     */
    public void queueTask(final Runnable task);

    /**
     * Clear any tasks that are waiting to run.
     *
     * @return whether or not any queued runnables were aborted
     */
    public boolean clearQueuedTasks();
}
