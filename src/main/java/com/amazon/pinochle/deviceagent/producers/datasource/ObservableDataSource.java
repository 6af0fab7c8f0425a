package com.amazon.pinochle.deviceagent.producers.datasource;

import android.content.Context;
import android.database.ContentObserver;
import android.database.Cursor;
import android.net.Uri;
import android.os.Handler;

import com.amazon.pinochle.deviceagent.utils.LogUtils;
import com.amazon.pinochle.deviceagent.utils.ThrottledExecutor;
import com.amazon.pinochle.deviceagent.utils.TimeScalingThrottledExecutor;

/**
 * Abstract specialization of DataSource that observes a single content URI.
 */
public abstract class ObservableDataSource extends DataSource {

    /**
     * Queried only by hasEmailAccount, independently of mContentUri.
     */
    private static final Uri EMAIL_INBOX_LIST_URI = Uri.withAppendedPath(BaseEmailContent.CONTENT_URI,
            "widget/inbox_list");

    /** Context for this data source
     */
    protected final Context mContext;

    /** URI whose changes we observe
     */
    protected final Uri mContentUri;

    /** Handler for async background tasks in this data source
     */
    protected final Handler mBackgroundHandler;

    /** Observer that monitors for changes at mContentUri
     */
    private final ContentObserver mContentObserver;

    public ObservableDataSource(String dataSourceName, Context context, Handler backgroundHandler, Uri contentUri) {
        super(dataSourceName);
        mContext = context;
        mContentUri = contentUri;
        mBackgroundHandler = backgroundHandler;
        // Registration happens in this constructor, before any subclass constructor body runs.
        // From this point notifications can reach onObservedContentChanged.
        mContentObserver = new ThrottledContentObserver(backgroundHandler, this);
        // notifyForDescendents = true, so changes below mContentUri are observed too.
        mContext.getContentResolver().registerContentObserver(mContentUri, true, mContentObserver);
    }

    /**
     * Unregistering stops the resolver from keeping the observer, and through it this data source,
     * reachable and notified.
     */
    @Override
    public void destroy() {
        super.destroy();
        mContext.getContentResolver().unregisterContentObserver(mContentObserver);
    }

    /**
     * Returns true if an Email account exists.
     */
    public boolean hasEmailAccount() {
        // A null cursor or an empty result both count as no account. The query runs on the calling
        // thread.
        Cursor c = null;

        try {
            c = mContext.getContentResolver().query(
                    EMAIL_INBOX_LIST_URI, null, null, null, null);

            return (c != null) && (c.getCount() != 0);
        }
        finally {
            // Closed on every path, including when query or getCount throws.
            if (c != null) {
                c.close();
            }
        }
    }

    /**
     * Derived classes must implement this method to respond to content changes.
     *
     * @param contentUri URI that changed.
     */
    protected abstract void onObservedContentChanged(Uri contentUri);

    /**
     * Private Inner Class
     * Content observer that forwards observed events to a throttled executor.
     */
    private static final class ThrottledContentObserver extends ContentObserver {

        /**
         * The observer is a static class and reaches its data source only through this field.
         */
        private final ObservableDataSource mDataSource;

        private final ThrottledExecutor mThrottledExecutor;

        /**
         * Constructor.
         *
         * @param backgroundHandler Handler for background threads.
         * @param dataSource         Call-back data source.
         */
        ThrottledContentObserver(Handler backgroundHandler, ObservableDataSource dataSource) {
           // onChange is delivered on the background handler's thread.
           super(backgroundHandler);
           mDataSource = dataSource;
           mThrottledExecutor = new TimeScalingThrottledExecutor(backgroundHandler);
        }

        @Override
        public boolean deliverSelfNotifications() {
            // Notifications this observer itself triggers are not delivered.
            return false;
        }

        @Override
        public void onChange(boolean selfChange, final Uri contentUri){
            // Bursts of change notifications go through the throttled executor instead of calling
            // the data source once per event.
            mThrottledExecutor.queueTask(new Runnable() {
                @Override
                public void run () {
                    LogUtils.debug(this, "Observer for \"" + mDataSource.getName() +
                            "\" executing onChange() notification for URI \"" + LogUtils.suppressPii(contentUri) + "\".");
                    // Defend against unhandled exceptions from the data source
                    // code.
                    try {
                        // Only Exception is caught. Errors still propagate to the background
                        // handler's thread.
                        mDataSource.onObservedContentChanged(contentUri);
                    } catch (Exception ex) {
                        LogUtils.error(this, "Exception thrown when responding to " +
                                "onChange() event from observer. Data source = " +
                                mDataSource.getName(), ex);
                    }
                }
            });
        }
    }
}
