package com.amazon.pinochle.deviceagent.utils;

import android.os.Handler;
import android.os.SystemClock;

import java.util.concurrent.atomic.AtomicReference;

/**
 * A possible implementation of the ThrottledExecutor interface which
 * makes use of a logarithmic increase in the timing between requests
 * to determine the time when queued requests should be fired.  
 */
public class TimeScalingThrottledExecutor implements ThrottledExecutor {

    /** The default value for the scaling factor. */
    static final long DEFAULT_SCALING_FACTOR = 1000;

    /** The scaling factor to use with the logarithm to determine how much delay 
     *  should be added between requests. */
    private final long mScalingFactor;

    /** 
     * The last known number of requests that were submitted around the same
     * time as each other.
     */
    private int mPreviousLoad;

    /** The amount of delay that should be added between requests. */
    private long mDelayBetweenTasks;

    /** The last time a request was submitted. */
    private long mLastSubmittedRequestTime;

    /** The most recently queued task. */
    private final AtomicReference<Runnable> mQueuedTask;

    /** Handler used to actually run requests. */
    private final Handler mHandler;

    /**
     * Constructs the Time-scaling Throttled Handler.
     * 
     * @param notificationHandler the handler used to process requests.  This 
     *            handler should be running on the thread you want to run tasks
     *            (i.e. UI Thread).
     *  
     * @throws IllegalArgumentException if notificationHandler is null.
     */
    public TimeScalingThrottledExecutor(final Handler notificationHandler) {
        // The default factor of 1000 makes the first delay 693 ms, which is 1000 * ln 2 truncated.
        this(notificationHandler, DEFAULT_SCALING_FACTOR);
    }

    /**
     * Constructs the Time-scaling Throttled Handler.
     * 
     * @param notificationHandler the handler used to process requests.  This 
     *            handler should be running on the thread you want to run tasks
     *            (i.e. UI Thread).
     * @param scalingFactor the scaling factor to use with the logarithm to 
     *            determine how much delay should be added between requests.
     *  
     * @throws IllegalArgumentException if notificationHandler is null or
     *             scaling factor <= 0.
     */
    public TimeScalingThrottledExecutor(
        final Handler notificationHandler,
        final long scalingFactor) {

        // Make sure we have everything...
        if (notificationHandler == null || scalingFactor <= 0) {
            throw new IllegalArgumentException("Handler = "
                + notificationHandler + "; scalingFactor = " + scalingFactor);
        }

        mHandler = notificationHandler;
        mScalingFactor = scalingFactor;

        // Setup other variables...
        mQueuedTask = new AtomicReference<Runnable>();

        // This is seeded as for a load of one. Because the last submit time starts at zero, the
        // first call runs immediately whenever uptime already exceeds this delay.
        mDelayBetweenTasks = (long) (scalingFactor * Math.log1p(1));
        mLastSubmittedRequestTime = 0L;
        mPreviousLoad = 0;
    }

    public synchronized void queueTask(final Runnable task) {
        final boolean existingTaskWaitingToRun;

        // On the immediate path the task is marked as waiting, so the delayed runner below is not
        // posted, and the load resets to one.
        if (shouldExecuteImmediately()) {
            mHandler.post(task);
            mPreviousLoad = 1;
            existingTaskWaitingToRun = true;
        } else {
            // Only the newest task is kept. A task that is still waiting is replaced and never
            // runs.
            Runnable previouslyQueuedTask = mQueuedTask.getAndSet(task);
            existingTaskWaitingToRun = (previouslyQueuedTask != null);
            mPreviousLoad++;
        }

        /*
         * Only post the Runnable to execute the task if there 
         * isn't already a task in the queue...
         */
        if (!existingTaskWaitingToRun) {
            // The task is read only when the delay expires. A later queueTask can swap it and
            // clearQueuedTasks can empty it, and an empty slot runs nothing.
            mHandler.postDelayed(new Runnable() {

                public void run() {
                    Runnable taskToRun = mQueuedTask.getAndSet(null);
                    if (taskToRun != null) {
                        taskToRun.run();
                    }
                }
            }, calculateDelayForRequest());
            
            // The delay argument is evaluated before this reset, so it uses the incremented load.
            // A load of 3 gives 1000 * ln 4 = 1386 ms.
            mPreviousLoad = 1;
        }
        // This is updated on every call, so calls spaced closer than the current delay never take
        // the immediate path.
        mLastSubmittedRequestTime = SystemClock.uptimeMillis();
    }
    
    /**
     * This only empties the slot. A delayed runner that was already posted still fires and finds
     * nothing to run. Returns true only if a task was waiting.
     */
    public boolean clearQueuedTasks() {
        Runnable task = mQueuedTask.getAndSet(null);
        return task != null;
    }

    /**
     * Calculates the delay between requests.  The delay is equal to 
     * <code>scalingFactor * log(1 + previousLoad)</code> where the previous
     * load is the number of requests submitted around the same time as
     * each other.
     *
     * @return the delay between requests.
     */
    long calculateDelayForRequest() {
        long delay;
        // Loads 0 and 1 share the ln 2 floor, so the delay is never zero. Load 2 gives 1000 * ln 3
        // = 1098 ms.
        if (mPreviousLoad == 0 || mPreviousLoad ==  1) {
            delay = (long) (mScalingFactor * Math.log1p(1));
        } else {
            delay = (long) (mScalingFactor * Math.log1p(mPreviousLoad));            
        }
        // The delay is stored so that shouldExecuteImmediately measures the gap against the latest
        // computed value.
        mDelayBetweenTasks = delay;

        return delay;
    }

    /**
     * Returns whether or not enough time has passed to force a request to 
     * execute immediately.
     * 
     * @return whether or not enough time has passed to force a request to 
     *          execute immediately.
     */
    boolean shouldExecuteImmediately() {
        // The amount of delay has been exceeded so the request can be fired.
        return mLastSubmittedRequestTime + mDelayBetweenTasks < SystemClock.uptimeMillis();
    }

    /**
     * Returns the last know number of requests that have been submitted in 
     * rapid succession.
     * 
     * @return the last know number of requests that have been submitted in 
     *          rapid succession.
     */
    int getPreviousLoad() {
        return mPreviousLoad;
    }
    
    /**
     * 
     * @return queued task
     */
    Runnable getQueuedTask() {
        return mQueuedTask.get();
    }
    
    long getScalingFactor() {
        return mScalingFactor;
    }
}
