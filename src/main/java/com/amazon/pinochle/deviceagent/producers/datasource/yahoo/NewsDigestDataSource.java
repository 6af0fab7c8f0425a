/*
 * Keeps the latest news digest in memory, fetches it from the Yahoo content provider through
 * DigestArticleDAO on the background executor, and tells listeners when it changes. Three things
 * can start a fetch: the home foreground broadcast, which is not forced and so honours the
 * staleness interval, the unhide broadcast, which is forced, and direct calls to
 * getDataInBackground. While the card is hidden, every fetch request is ignored. The update
 * interval is loaded asynchronously from remote settings when the object is built. Until that load
 * finishes, staleness is judged against the default interval. State is shared between the
 * main-thread receivers and the executor thread through volatile fields.
 */
package com.amazon.pinochle.deviceagent.producers.datasource.yahoo;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import com.amazon.device.context.ContextCardPrivateConstants;
import com.amazon.pinochle.deviceagent.Manifest;
import com.amazon.pinochle.deviceagent.card.CardReconciler;
import com.amazon.pinochle.deviceagent.producers.datasource.DataSource;
import com.amazon.pinochle.deviceagent.session.RemoteSettings;
import com.amazon.pinochle.deviceagent.session.RemoteSettingsManager;
import com.amazon.pinochle.deviceagent.utils.LogUtils;

import java.util.Date;
import java.util.List;
import java.util.concurrent.ExecutorService;

public class NewsDigestDataSource extends DataSource {
    /**
     * Passed to the DAO as its row limit, so at most three articles are ever kept.
     */
    private static final int NUM_ARTICLES_TO_DISPLAY = 3;

    /**
     * Null until the first non-null fetch result; isDataStale treats null as stale.
     */
    private volatile Date mLastFetchedDate;
    /**
     * Swapped for each new list returned by the DAO and never changed in place here; null until
     * the first successful fetch.
     */
    private volatile List<NewsArticle> mDigestArticleList;
    /**
     * Compared against elapsed milliseconds in isDataStale, so it is a millisecond interval.
     */
    private volatile long mUpdateInterval =
            RemoteSettings.NEWS_DIGEST_CARD_MIN_TIME_INTERVAL_DEFAULT_VALUE;
    private final ExecutorService mBackgroundExecutor;
    private final CardReconciler mCardReconciler;
    private final BroadcastReceiver mHomeForegroundBroadcastReceiver;
    private final Context mContext;
    private BroadcastReceiver mHideStatusChangedReceiver;
    private DigestArticleDAO mDigestArticleDAO;
    /**
     * Volatile because broadcast receivers write it on the main thread while retrieveNewsDigest
     * reads it on the executor thread.
     */
    private volatile boolean mNewsDigestCardHidden;

    public NewsDigestDataSource(final Context context,
                                ExecutorService backgroundExecutor,
                                CardReconciler cardReconciler) {
        super(NewsDigestDataSource.class.getSimpleName());
        mContext = context;
        mBackgroundExecutor = backgroundExecutor;
        mCardReconciler = cardReconciler;

        // The shared DAO instance; setDigestArticleDAO can swap it.
        mDigestArticleDAO = DigestArticleDAO.getSingletonInstance();

        // Delivery happens on the main thread, so the receiver only queues work; forceRetry is
        // false, so a fresh cache is not queried again.
        mHomeForegroundBroadcastReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(final Context context, final Intent intent) {
                getDataInBackground(false);
            }
        };

        // Because the receiver is registered with the PINOCHLE_ACCESS permission, only senders
        // holding that permission can deliver this event.
        IntentFilter homeForegroundIntentFilter =
                new IntentFilter(ContextCardPrivateConstants.Event.ON_FOREGROUND.toString());

        // register the receiver
        mContext.registerReceiver(
                mHomeForegroundBroadcastReceiver,
                homeForegroundIntentFilter,
                Manifest.permission.PINOCHLE_ACCESS,
                null // broadcast will be delivered on the main thread
        );

        // Runs asynchronously, so a fetch queued before this task completes uses the default
        // interval; the field changes and a log line is written only when the remote value
        // differs.
        backgroundExecutor.submit(new Runnable() {
            @Override
            public void run() {
                RemoteSettingsManager settingsManager = new RemoteSettingsManager();
                long interval = settingsManager.getNewsDigestCardDataMinimumTimeInterval();
                if (interval != mUpdateInterval) {
                    LogUtils.info(NewsDigestDataSource.class,
                            "updating the update interval for retrieving new news data to " +
                                    interval);
                    mUpdateInterval = interval;
                }
            }
        });

        // The initial hidden state is read once, synchronously; later changes arrive only through
        // mHideStatusChangedReceiver.
        mNewsDigestCardHidden =
                mCardReconciler.isCardHidden("com.yahoo.mobile.client.android.atom",
                        "newsDigest");
        setUpHiddenCardBroadcastReceiver();
    }

    private void setUpHiddenCardBroadcastReceiver() {
        // On unhide, the flag is cleared before the fetch is queued, so the queued task sees the
        // card as visible; the fetch is forced because retrieveNewsDigest skipped fetches while
        // hidden. On hide, only the flag is set and the cached list is kept.
        mHideStatusChangedReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                String action = intent.getAction();
                if ("com.amazon.pinochle.api.ON_UNHIDE_CARD".equals(action)) {
                    LogUtils.info(NewsDigestDataSource.class,
                            "Received notification that the news digest card is now unhidden " +
                                    "[intentAction=" + intent.getAction() + "].");
                    setNewsDigestCardHidden(false);
                    getDataInBackground(true);
                } else if ("com.amazon.pinochle.api.ON_HIDE_CARD".equals(action)) {
                    LogUtils.info(NewsDigestDataSource.class,
                            "Received notification that the news digest card is now hidden " +
                                    "[intentAction=" + intent.getAction() + "].");
                    setNewsDigestCardHidden(true);
                } else {
                    LogUtils.warn(this, "Don't know how to process hidden status change w/ action [" +
                            intent.getAction() + "].");
                }
            }
        };

        IntentFilter hiddenStatusChangedIntentFilter = new IntentFilter();
        hiddenStatusChangedIntentFilter.addAction("com.amazon.pinochle.api.ON_HIDE_CARD");
        hiddenStatusChangedIntentFilter.addAction("com.amazon.pinochle.api.ON_UNHIDE_CARD");
        // Under Android's intent matching, an intent that carries a category not listed here does
        // not match, so only this package's category passes.
        hiddenStatusChangedIntentFilter.addCategory("com.yahoo.mobile.client.android.atom");

        mContext.registerReceiver(mHideStatusChangedReceiver,
                                  hiddenStatusChangedIntentFilter,
                                  Manifest.permission.PINOCHLE_ACCESS,
                                  null);
    }

    /**
     * Example: interval 900000 ms, fetched 600000 ms ago, 600000 < 900000 so not stale; at exactly
     * 900000 ms it is stale.
     */
    protected boolean isDataStale() {
        boolean isStale = true;
        if (mLastFetchedDate == null) {
            LogUtils.warn(this, "Cannot check staleness since the last stale date is null. Assuming data is stale.");
        } else {
            long timeSinceLastData = System.currentTimeMillis() - mLastFetchedDate.getTime();
            if (timeSinceLastData < mUpdateInterval) {
                isStale = false;
            }
        }

        return isStale;
    }

    /**
     * Execute an asynchronous request to retrieve the news digest data from the Yahoo! content
     * provider.
     */
    public void getDataInBackground(final boolean forceRetry) {
        // Every call queues its own task. After one task succeeds, later non-forced tasks find the
        // data fresh and skip the query.
        mBackgroundExecutor.submit(new Runnable() {
            @Override
            public void run() {
                retrieveNewsDigest(forceRetry);
            }
        });
    }

    /**
     * Queries the content provider for fresh news digest data when the card is not hidden and
     * either the data is stale or a requery is forced.
     *
     * It should not be called on the main thread.
     */
    protected void retrieveNewsDigest(boolean forceRequery) {
        // While the card is hidden, nothing is queried or logged, even when forceRequery is true.
        if (!mNewsDigestCardHidden) {
            if (forceRequery || isDataStale()) {
                LogUtils.debug(NewsDigestDataSource.class, "news digest data is stale, querying the content provider for fresh data.");
                List<NewsArticle> articleList = mDigestArticleDAO.retrieveDigestArticles(mContext, NUM_ARTICLES_TO_DISPLAY);
                // A null result (no client, null cursor, or failure before any row was read)
                // leaves the old list and date untouched, so the next trigger still sees stale
                // data and retries; an empty non-null list does replace the cache.
                if (articleList != null) {
                    mDigestArticleList = articleList;
                    mLastFetchedDate = new Date();
                    // Listeners are notified after both fields are written, so a listener reading
                    // the getters sees the new list and date.
                    notifyListeners();
                }
            } else {
                LogUtils.debug(NewsDigestDataSource.class, "news digest data is not stale, not querying the content provider");
            }
        }
    }

    /**
     * Get a snapshot of the most recently retrieved news digest. Will return null if no data has
     * ever been fetched.
     * @return the current news digest
     */
    public synchronized List<NewsArticle> getCurrentNewsDigest() {
        // Returns the same list object held in the field, not a copy.
        return mDigestArticleList;
    }

    public synchronized Date getLastFetchedDate() {
        return mLastFetchedDate;
    }

    /**
     * Moves the staleness baseline; passing null makes the next non-forced fetch run.
     */
    protected synchronized void setLastFetchedDate(Date lastFetchedDate) {
        mLastFetchedDate = lastFetchedDate;
    }

    public synchronized boolean isNewsDigestCardHidden() {
        return mNewsDigestCardHidden;
    }

    protected synchronized void setNewsDigestCardHidden(boolean newsDigestCardHidden) {
        mNewsDigestCardHidden = newsDigestCardHidden;
    }

    protected void setDigestArticleDAO(DigestArticleDAO digestArticleDAO) {
        mDigestArticleDAO = digestArticleDAO;
    }
}
