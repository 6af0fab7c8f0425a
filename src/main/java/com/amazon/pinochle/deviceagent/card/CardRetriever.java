package com.amazon.pinochle.deviceagent.card;

import android.content.Context;

import com.amazon.device.context.card.Card;
import com.amazon.pinochle.deviceagent.PinochleDeviceAgentApplication;
import com.amazon.pinochle.deviceagent.cloud.SyncAllCardsRequest;
import com.amazon.pinochle.deviceagent.session.NetworkManager;
import com.amazon.pinochle.deviceagent.session.NetworkStatusListener;
import com.amazon.pinochle.deviceagent.session.SharedPreferenceManager;
import com.amazon.pinochle.deviceagent.utils.LogUtils;
import com.amazon.pinochle.deviceagent.utils.ThreadPool;

import java.util.concurrent.Future;

/**
 * Pulls the full card set from the server on a thread pool and hands it to CardReconciler. Network
 * status changes trigger a sync when the dirty flag is set.
 */
public class CardRetriever implements NetworkStatusListener {
    private static final String TAG = CardRetriever.class.getSimpleName();
    static CardRetriever sInstance;

    private final Context mContext;
    private final SharedPreferenceManager mSharedPreferenceManager;
    private final Object mSyncCardsLock;
    private final ThreadPool mThreadPool;

    /**
     * The null check and listener registration happen only on the first call. Later calls return
     * the existing instance.
     */
    public static synchronized CardRetriever getSingletonInstance(Context context) {
        if (sInstance == null) {

            if (context == null) {
                throw new IllegalArgumentException("Cannot instantiate CardRetriever with null context.");
            }
            sInstance = new CardRetriever(context,
                    SharedPreferenceManager.getInstance(),
                    ThreadPool.getInstance());
            // Registered once at creation, after the instance has been assigned.
            NetworkManager.getSingletonInstance().registerListener(sInstance);
        }
        return sInstance;
    }

    /**
     * Constructor for testing.
     */
    CardRetriever(Context context,
                  SharedPreferenceManager sharedPreferenceManager,
                  ThreadPool threadPool) {
        // Only the application context is kept.
        mContext = context.getApplicationContext();
        mSharedPreferenceManager = sharedPreferenceManager;
        mSyncCardsLock = new Object();
        mThreadPool = threadPool;
    }

    /**
     * Sync all cards if forced or if the cards are marked dirty.
     */
    public void syncAllCards(final boolean forceSync) {
        // Returns immediately. The check and the request run later on a pool thread.
        mThreadPool.submitTask(new Runnable() {
            @Override
            public void run() {
                LogUtils.debug(this, "Running syncAllCards with forceSync=" + forceSync +
                        " dirty=" + mSharedPreferenceManager.isSyncCardsDirty());

                // Synchronize in order to prevent multiple requests to sync cards from kicking off.
                synchronized (mSyncCardsLock) {
                    // The dirty check is made inside the lock, so a task queued behind a running
                    // sync sees the flag as that sync left it.
                    if (forceSync || mSharedPreferenceManager.isSyncCardsDirty()) {
                        SyncAllCardsRequest syncAllCardsRequest = new SyncAllCardsRequest();
                        CardReconciler cardReconciler = CardReconciler.getSingletonInstance(mContext);
                        syncAllCards(syncAllCardsRequest, cardReconciler);
                    }
                }
            }
        });
    }

    /**
     * Package-protected method for testing. Execute a sync all cards request - no synchronization.
     * Ensure that only one thread is executing this method at a time.
     *
     * @param syncAllCardsRequest Request containing network call to retrieve all cards from the servers.
     * @param cardReconciler      Reconciler to notify that cards have been received.
     */
    void syncAllCards(SyncAllCardsRequest syncAllCardsRequest, CardReconciler cardReconciler) {
        // The flag is set before the request is made, and this method never clears it.
        mSharedPreferenceManager.markSyncCardsDirty();

        LogUtils.info(CardRetriever.class, "Syncing all cards from the server.");

        try {
            // Make the request back to the server.
            Future<Card[]> cardsFuture = syncAllCardsRequest.makeRequest();
            // get() blocks the pool thread, while holding mSyncCardsLock, until the request
            // completes. A null future or null payload only logs a warning and leaves stored cards
            // as they are.
            if (cardsFuture != null) {
                // Get the payload and hand it to the reconciler.
                Card[] cards = cardsFuture.get();

                // If we received some cards, then write them to DB
                if (cards != null) {
                    LogUtils.info(CardRetriever.class, "Retrieved " + cards.length +
                            " cards from the server. Writing to persistent storage.");

                    logCardReceivedMetrics(cards);
                    // An empty array is still passed on as the server's card set. Only null is
                    // skipped.
                    cardReconciler.replaceAllCards(CardsDAO.Source.SERVER, cards);
                } else {
                    LogUtils.warn(CardRetriever.class, "Received null cards when making sync all cards request.");
                }
            } else {
                LogUtils.warn(CardRetriever.class, "Received null future when making sync all cards request.");
            }
        } catch (Exception e) {
            // Any exception from the request or from Future.get() is logged and swallowed, leaving
            // stored cards unchanged.
            LogUtils.error(CardRetriever.class, "sync all cards failed", e);
        }
    }

    /**
     * Log card received count metrics for each card type.
     * For each card, one increment is logged to the per type counter and
     * one increment to the total card counter.
     * Note that in the event that the payload has no cards,
     * no count logging is done.
     *
     * @param cards - array of cards.
     */
    void logCardReceivedMetrics(Card[] cards) {
        for (Card card : cards) {
            // Builds the per-type counter name, e.g. type "weather" gives
            // "CardReceiveCount_weather" and a null type gives "CardReceiveCount_null".
            String cardReceivedMetricName = String.format("CardReceiveCount_%s", card.getType());
            PinochleDeviceAgentApplication.getMetricsManager().incrementAndRecordCounter(TAG, cardReceivedMetricName, 1);
            PinochleDeviceAgentApplication.getMetricsManager().incrementAndRecordCounter(TAG, "CardReceiveCount_ALL", 1);
        }
    }

    /**
     * On a network status change, sync all cards if they are marked dirty.
     */
    @Override
    public void onNetworkStatusChanged() {
        // Runs on every status change, including loss of connectivity. The task only queues a
        // non-forced sync, which does nothing unless the dirty flag is set.
        mThreadPool.submitTask(new Runnable() {
            @Override
            public void run() {
                LogUtils.info(this, "Received network connectivity change");
                syncAllCards(false);
            }
        });
    }
}
