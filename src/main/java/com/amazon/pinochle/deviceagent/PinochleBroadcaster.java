/*
 * Sends Intents as broadcasts that only receivers holding PINOCHLE_ACCESS can get, either
 * immediately or through throttled executors that run on a supplied Handler. init creates one
 * process-wide instance, which getSingletonInstance then returns, and setInstance swaps it and
 * hands back the previous one. queueBroadcast lazily creates one TimeScalingThrottledExecutor per
 * tag and queues the send there. Bursts with the same tag are therefore throttled together, while
 * different tags stay independent. sendRefreshNotification is one such caller and uses its action
 * string as the tag.
 */
package com.amazon.pinochle.deviceagent;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;

import com.amazon.pinochle.deviceagent.utils.LogUtils;
import com.amazon.pinochle.deviceagent.utils.ThrottledExecutor;
import com.amazon.pinochle.deviceagent.utils.TimeScalingThrottledExecutor;

import java.util.HashMap;
import java.util.Map;

/**
 * <pre>
 *    Singleton
 *    Wraps calls to Context.sendBroadcast with Log messages and {@link ThrottledExecutor}s.
 *
 *    Broadcasts sharing a tag are queued on the same {@link TimeScalingThrottledExecutor}, created with the scaling factor specified below by default.
 * </pre>
 */
public class PinochleBroadcaster {
    /**
     * Used by the two-argument constructor; what the factor does to delays is decided by
     * TimeScalingThrottledExecutor.
     */
    private static final long DEFAULT_SCALING_FACTOR = 1000;

    private final Handler mHandler;
    /**
     * Guarded by mThrottledExecutorsLock, and entries are never removed, so each distinct tag
     * keeps its executor for the life of this broadcaster.
     */
    private final Map<String, ThrottledExecutor> mThrottledExecutors = new HashMap<String, ThrottledExecutor>();
    private final long mScalingFactor;
    private final Object mThrottledExecutorsLock = new Object();
    private final Context mContext;

    private static PinochleBroadcaster sInstance;

    /* package protected */
    static PinochleBroadcaster setInstance(PinochleBroadcaster newInstance){
        PinochleBroadcaster oldInstance = sInstance;
        sInstance = newInstance;
        return oldInstance;
    }

    public static synchronized PinochleBroadcaster init(final Context appContext, final Handler handler) {
        // Later calls return the first instance and ignore their context and handler arguments.
        if (sInstance == null) {
            sInstance = new PinochleBroadcaster(appContext, handler);
        }
        return sInstance;
    }

    /**
     * Obtains the singleton instance
     *
     * @throws IllegalStateException if {@link #init} hasn't been called yet
     * @return singleton instance
     */
    public static synchronized PinochleBroadcaster getSingletonInstance() {
        if (sInstance == null) {
            throw new IllegalStateException("PinochleBroadcaster has not yet been initialized.");
        }

        return sInstance;
    }

    /**
     * Constructor - uses a default scaling factor
     * 
     * @param context context used to send broadcasts
     * @param throttleHandler handler the throttled executors run on
     */
    public PinochleBroadcaster(final Context context, final Handler throttleHandler) {
        this(context, throttleHandler, DEFAULT_SCALING_FACTOR);
    }

    /**
     * Constructor
     * 
     * @param context context used to send broadcasts
     * @param throttleHandler handler the throttled executors run on
     * @param scalingFactor scaling factor passed to each throttled executor
     */
    public PinochleBroadcaster(final Context context, final Handler throttleHandler, final long scalingFactor) {
        mHandler = throttleHandler;
        mScalingFactor = scalingFactor;
        mContext = context;
    }

    /**
     * Queues a broadcast to occur
     *
     * @param throttleTag unique ID to correlate a group of broadcasts; these broadcasts are throttled together
     * @param broadcast Intent to be broadcast
     */
    public void queueBroadcast(String throttleTag, final Intent broadcast) {
        LogUtils.debug(this, "QueueBroadcast: " + broadcast);
        ThrottledExecutor throttledExecutor;
        // Lookup and insert share one lock, so two threads queuing the same new tag get one
        // executor and not two.
        synchronized (mThrottledExecutorsLock) {
            throttledExecutor = mThrottledExecutors.get(throttleTag);
            if (throttledExecutor == null) {
                throttledExecutor = new TimeScalingThrottledExecutor(mHandler, mScalingFactor);
                mThrottledExecutors.put(throttleTag, throttledExecutor);
            }
        }

        // Queued outside the lock; the Runnable holds the same Intent object, so changes made to
        // it after queuing can appear in what is finally sent.
        throttledExecutor.queueTask(new Runnable() {
            @Override
            public void run() {
                sendBroadcast(broadcast);
            }
        });
    }

    /**
     * The actual call to Context#sendBroadcast
     *
     * @param broadcast Intent to be broadcast
     */
    public void sendBroadcast(final Intent broadcast) {
        LogUtils.debug(this, "SendBroadcast: " + broadcast);
        // This path is immediate and skips throttling; only receivers holding PINOCHLE_ACCESS get
        // the Intent.
        mContext.sendBroadcast(broadcast, Manifest.permission.PINOCHLE_ACCESS);
    }

    public void sendRefreshNotification() {
        queueBroadcast("com.amazon.pinochle.api.CARDS_REFRESHED",
                new Intent("com.amazon.pinochle.api.CARDS_REFRESHED"));
    }
}
