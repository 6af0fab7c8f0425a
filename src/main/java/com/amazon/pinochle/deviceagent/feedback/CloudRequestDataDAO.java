/*
 * Stores card feedback, hidden-card settings and uploaded-metadata request ids in a local SQLite
 * database, and reads them back for the current user account. Most methods synchronize on one
 * shared instance and take a handle from the shared database helper; batch writes run in one
 * transaction, so a failure rolls back the whole list. Feedback inserts are handed to the helper,
 * which serializes each item, and each add then ages out feedback older than ten days. Each read
 * first purges rows stamped with a different account id, and marking a metadata request id also
 * drops ids older than thirty days.
 */
package com.amazon.pinochle.deviceagent.feedback;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.amazon.device.context.ModelTypesHelper;
import com.amazon.device.context.ProcessingException;
import com.amazon.pinochle.deviceagent.feedback.CloudRequestDataDatabaseHelper.CardFeedbackColumns;
import com.amazon.pinochle.deviceagent.feedback.CloudRequestDataDatabaseHelper.HiddenCardInfoColumns;
import com.amazon.pinochle.deviceagent.feedback.CloudRequestDataDatabaseHelper.Tables;
import com.amazon.pinochle.deviceagent.session.UserAccountManager;
import com.amazon.pinochle.deviceagent.utils.LogUtils;
import com.amazon.pinochle.model.common.Feedback;
import com.amazon.pinochle.model.common.HiddenCardInfo;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

/**
 * Provides methods to read Feedback objects from and persist to disk (using <code>CloudRequestDataDatabaseHelper</code>
 * as the DAO).
 *
 */
public class CloudRequestDataDAO {
    /**
     * Placeholder order must match constructWhereArgs(Feedback): request id, feedback class name,
     * GMT time as a decimal string, session id. A row is deleted only when all four match.
     */
    static final String CARD_FEEDBACK_INSTANCES_WHERE = CardFeedbackColumns.REQUEST_ID + " = ? AND " +
            CardFeedbackColumns.FEEDBACK_TYPE + " = ? AND " + CardFeedbackColumns.TIMESTAMP + " = ? AND " +
            CardFeedbackColumns.SESSION_ID + " = ?";
    /**
     * Two placeholders, card producer then card type, so it matches every status for that pair; it
     * is also the prefix of HIDE_CARD_INFO_WHERE.
     */
    static final String HIDE_CARD_INSTANCES_WHERE = HiddenCardInfoColumns.CARD_PRODUCER + " = ? AND " +
            HiddenCardInfoColumns.CARD_TYPE + " = ?";
    /**
     * Three placeholders, filled in this order by constructWhereArgs(HiddenCardInfo), so a row is
     * removed only when its status matches too.
     */
    static final String HIDE_CARD_INFO_WHERE = HIDE_CARD_INSTANCES_WHERE + " AND " + HiddenCardInfoColumns.HIDDEN_STATUS + " = ?";
    /** Max time to keep feedback in the database before it is considered stale, and deleted. */
    private static final long MAX_TIME_TO_KEEP_FEEDBACK_MS = TimeUnit.MILLISECONDS.convert(10, TimeUnit.DAYS);
    /** TTL for "already persisted metadata request ids." **/
    private static final long METADATA_REQUEST_ID_TTL = TimeUnit.MILLISECONDS.convert(30, TimeUnit.DAYS);
    /** The database helper. */
    private final CloudRequestDataDatabaseHelper mDbHelper;
    /** UserAccountManager so we can ensure that insertions include a userId */
    private final UserAccountManager mUserAccountManager;
    /** Helper used to deserialize stored feedback. */
    private final ModelTypesHelper mModelTypesHelper;
    /** The singleton instance of the DAO. */
    private static CloudRequestDataDAO sInstance;

    /**
     * Uses the process-wide UserAccountManager and a new ModelTypesHelper.
     */
    CloudRequestDataDAO(Context context, CloudRequestDataDatabaseHelper databaseHelper) {
        this(context, databaseHelper, UserAccountManager.getInstance(), new ModelTypesHelper());
    }

    /**
     * Only stores collaborators. Opening the database is left to the helper when a method first
     * asks it for a handle.
     */
    CloudRequestDataDAO(Context context, CloudRequestDataDatabaseHelper databaseHelper, UserAccountManager userAccountManager, ModelTypesHelper modelTypesHelper) {
        mDbHelper = databaseHelper;
        mUserAccountManager = userAccountManager;
        mModelTypesHelper = modelTypesHelper;
    }

    /**
     * Gets the instance of {@link CloudRequestDataDAO} associated with the specified <code>context</code>.
     *
     * @param context the context
     * @return the singleton instance of {@link CloudRequestDataDAO} for the specified context
     */
    public static synchronized CloudRequestDataDAO getSingletonInstance(Context context) {
        // A null context is rejected only while no instance exists. Once one is built, any later
        // call returns it whatever context is passed.
        if (sInstance == null && context == null) {
            throw new IllegalArgumentException("Cannot initialize CloudRequestDataDAO with null context.");
        }

        if (sInstance == null) {
            // The helper also comes from its own singleton, so every DAO call shares one
            // SQLiteOpenHelper and one underlying database.
            sInstance = new CloudRequestDataDAO(context.getApplicationContext(),
                    CloudRequestDataDatabaseHelper.getSingletonInstance(context));
        }

        return sInstance;
    }

    /**
     * Adds the specified <code>feedbacks</code> to the database.
     *
     * @param feedbacks the feedbacks to add
     */
    public synchronized void addCardFeedbacks(List<Feedback> feedbacks) {
        // A null or empty list only logs a warning: nothing is inserted and the expiry sweep is
        // not run.
        if (feedbacks != null && !feedbacks.isEmpty()) {
            SQLiteDatabase writableDb = mDbHelper.getWritableDatabase();

            // Every row is stamped with the current account's id. The helper inserts the batch in
            // one transaction and ignores rows that clash on request id, type and timestamp
            // through its unique index.
            mDbHelper.addCardFeedbacks(writableDb, feedbacks, mUserAccountManager.getCurrentUserAccount().getIdentifier());

            // Runs after the insert transaction has ended. Any stored feedback whose time is below
            // now minus ten days is removed, including one just added with an older time.
            int deletedFeedback = deleteExpiredFeedback();
            if (deletedFeedback > 0) {
                LogUtils.info(this, "Deleted " + deletedFeedback + " feedback records from Feedback data table.");
            }
        } else {
            LogUtils.warn(this, "Cannot add null or empty-length array of feedbacks.");
        }
    }

    /**
     * Indicates whether this has been persisted successfully before.
     * @param requestId - requestId to check
     * @return true if metadata from the CloudRequestData with the given requestId is already persisted successfully; otherwise false.
     */
    public synchronized boolean alreadyPersistedMetadata(String requestId) {
        // Only the request id column is projected; one matching row is enough, and the unique
        // index on that column allows at most one. A null cursor counts as not persisted.
        SQLiteDatabase readableDb = mDbHelper.getReadableDatabase();
        Cursor cursor = null;
        try {
            String[] whereArgs = new String[] { requestId };
            cursor = readableDb.query(CloudRequestDataDatabaseHelper.Tables.UploadedMetadata,
                    new String[] {
                        CloudRequestDataDatabaseHelper.UploadedMetadataColumns.REQUEST_ID
                    }, CloudRequestDataDatabaseHelper.UploadedMetadataColumns.REQUEST_ID + " = ?",
                    whereArgs, null, null, null);
            if (cursor != null && cursor.getCount() > 0) {
                return true;
            } else {
                return false;
            }
        } finally {
            // The finally block closes the cursor on both return paths.
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    /**
     * Persists that metadata was persisted successfully for the given requestId, and removes request ids
     * older than {@link #METADATA_REQUEST_ID_TTL}.
     *
     * @param requestId - requestId to persist.
     */
    public void markMetadataPersisted(String requestId) {
        SQLiteDatabase writableDb = mDbHelper.getWritableDatabase();
        ContentValues contentValues = new ContentValues();
        contentValues.put(CloudRequestDataDatabaseHelper.UploadedMetadataColumns.REQUEST_ID, requestId);
        contentValues.put(CloudRequestDataDatabaseHelper.UploadedMetadataColumns.TIMESTAMP, System.currentTimeMillis());
        // CONFLICT_IGNORE with the unique request-id index means marking the same id again keeps
        // the first timestamp, so its thirty-day TTL counts from the first mark.
        writableDb.insertWithOnConflict(
                CloudRequestDataDatabaseHelper.Tables.UploadedMetadata, null, contentValues, SQLiteDatabase.CONFLICT_IGNORE);

        // The cutoff is written into the SQL as a number. With now = 3,000,000,000,000 and a TTL
        // of 2,592,000,000 ms, rows stamped before 2,997,408,000,000 are deleted, so the row just
        // written stays.
        String where = CloudRequestDataDatabaseHelper.UploadedMetadataColumns.TIMESTAMP + " < " + (System.currentTimeMillis() - METADATA_REQUEST_ID_TTL);
        int deletedRows = writableDb.delete(CloudRequestDataDatabaseHelper.Tables.UploadedMetadata,
                where, null);
        if (deletedRows > 0) {
            LogUtils.info(this, "Deleted " + deletedRows + " stale persisted-metadata request ids.");
        }
    }


    /**
     * Adds the specified <code>hiddenCardInfos</code> to the database.
     *
     * @param hiddenCardInfos the hiddenCardInfos to add
     */
    public synchronized void addHiddenCardInfos(List<HiddenCardInfo> hiddenCardInfos) {
        if (hiddenCardInfos != null && hiddenCardInfos.size() != 0) {
            SQLiteDatabase writableDb = mDbHelper.getWritableDatabase();
            try {
                // If any insert throws, setTransactionSuccessful is skipped and endTransaction
                // rolls back every item in the list.
                writableDb.beginTransaction();
                for (HiddenCardInfo hiddenCardInfo : hiddenCardInfos) {
                    // Each item is an update-or-insert keyed on producer and type, so a repeated
                    // pair changes the existing row rather than adding one.
                    insertHiddenCardInfo(writableDb, hiddenCardInfo);
                }
                writableDb.setTransactionSuccessful();
            } finally {
                writableDb.endTransaction();
            }
        } else {
            LogUtils.warn(this, "Cannot add null or empty-length array of hiddenCardInfo.");
        }
    }

    /**
     * Removes each given feedback's row, matched on request id, type, timestamp and session id,
     * but not on account id. Items with no matching row delete nothing, and the loop runs in one
     * transaction.
     */
    public synchronized void deleteFeedbacks(List<Feedback> feedbacks) {
        if (feedbacks != null && !feedbacks.isEmpty()) {
            SQLiteDatabase writableDb = mDbHelper.getWritableDatabase();
            try {
                writableDb.beginTransaction();

                for (Feedback feedback : feedbacks) {
                    // The argument order matches the placeholder order of
                    // CARD_FEEDBACK_INSTANCES_WHERE.
                    String[] whereArgs = constructWhereArgs(feedback);
                    writableDb.delete(Tables.CardFeedback, CARD_FEEDBACK_INSTANCES_WHERE, whereArgs);
                }

                writableDb.setTransactionSuccessful();
            } finally {
                writableDb.endTransaction();
            }
        } else {
            LogUtils.warn(this, "Cannot add null or empty-length array of feedbacks.");
        }
    }

    /**
     * Rows match on producer, type and status, so a row whose status has changed since the caller
     * read it stays in place.
     */
    public synchronized void deleteHiddenCardInfos(List<HiddenCardInfo> hiddenCardInfos) {
        if (hiddenCardInfos != null && hiddenCardInfos.size() != 0) {
            SQLiteDatabase writableDb = mDbHelper.getWritableDatabase();
            try {
                writableDb.beginTransaction();
                for (HiddenCardInfo hiddenCardInfo : hiddenCardInfos) {
                    writableDb.delete(Tables.HiddenCardInfo, HIDE_CARD_INFO_WHERE,
                            constructWhereArgs(hiddenCardInfo));
                }
                writableDb.setTransactionSuccessful();
            } finally {
                writableDb.endTransaction();
            }
        } else {
            LogUtils.warn(this, "Cannot delete null or empty-length array of hiddenCardInfo.");
        }
    }

    /**
     * Deletes every hidden-card row whose account id is not the current account's.
     * readHiddenCardInfos calls it before each read.
     */
    public synchronized void deleteStaleHiddenCardInfos() {
        SQLiteDatabase writableDb = mDbHelper.getWritableDatabase();
        try {
            writableDb.beginTransaction();
            String currentDirectedId = mUserAccountManager.getCurrentUserAccount().getIdentifier();
            String[] whereArgs = new String[]{currentDirectedId};
            int numRecordsDeleted = writableDb.delete(Tables.HiddenCardInfo, HiddenCardInfoColumns.DIRECTED_ID + " != ?", whereArgs);
            writableDb.setTransactionSuccessful();
            if (numRecordsDeleted > 0) {
                LogUtils.info(this, "Deleted " + numRecordsDeleted + " stale HiddenCardInfo records from HiddenCardInfo table.");
            }
        } finally {
            writableDb.endTransaction();
        }
    }

    /**
     * Deletes every feedback row stamped with another account id. readFeedbacks calls it before
     * each read.
     */
    public synchronized void deleteStaleCardFeedbacks()
    {
        SQLiteDatabase writableDb = mDbHelper.getWritableDatabase();
        try {
            writableDb.beginTransaction();
            String currentDirectedId = mUserAccountManager.getCurrentUserAccount().getIdentifier();
            String[] whereArgs = new String[]{currentDirectedId};
            int numRecordsDeleted = writableDb.delete(Tables.CardFeedback, CardFeedbackColumns.DIRECTED_ID + " != ?", whereArgs);
            writableDb.setTransactionSuccessful();
            if (numRecordsDeleted > 0) {
                LogUtils.info(this, "Deleted " + numRecordsDeleted + " stale feedback records from Feedback data table.");
            }
        } finally {
            writableDb.endTransaction();
        }
    }

    /**
     * Deletes {@link Feedback}s from the data table that were created more than {@link #MAX_TIME_TO_KEEP_FEEDBACK_MS} ago.
     * @return the number of records deleted
     */
    int deleteExpiredFeedback() {
        // Takes no lock of its own; addCardFeedbacks calls it while holding the instance lock. Ten
        // days is 864,000,000 ms, so with now = 1,000,000,000,000 rows timed before
        // 999,136,000,000 go.
        SQLiteDatabase writableDb = mDbHelper.getWritableDatabase();
        String [] whereArgs = new String[] { Long.toString(System.currentTimeMillis() - MAX_TIME_TO_KEEP_FEEDBACK_MS) };
        return writableDb.delete(CloudRequestDataDatabaseHelper.Tables.CardFeedback, CardFeedbackColumns.TIMESTAMP + " < ?", whereArgs);
    }

    /**
     * Gets all {@link Feedback}s persisted in the database.
     *
     * @return all {@link Feedback}s persisted in the database
     */
    public synchronized List<Feedback> readFeedbacks() {
        // Stays null only if the query gives no cursor; otherwise an empty table yields an empty
        // list.
        List<Feedback> feedbacks = null;

        // Rows from other accounts are deleted before the query, so the result only holds the
        // current account's feedback.
        deleteStaleCardFeedbacks();

        SQLiteDatabase readableDb = mDbHelper.getReadableDatabase();

        Cursor cursor = null;
        try {
            // Only the serialized JSON column is read. No ordering is given, so the list follows
            // whatever order SQLite returns.
            cursor = readableDb.query(CloudRequestDataDatabaseHelper.Tables.CardFeedback,
                    new String[] { CloudRequestDataDatabaseHelper.CardFeedbackColumns.FEEDBACK }, null, null, null, null, null);

            if (cursor == null) {
                LogUtils.warn(this, "Failed to generate a valid cursor on the cards database.");
                return feedbacks;
            }

            feedbacks = new ArrayList<Feedback>();
            while (cursor.moveToNext()) {
                String feedbackJson = cursor.getString(cursor.getColumnIndex(CardFeedbackColumns.FEEDBACK));
                Feedback feedback = null;
                try {
                    // A row that fails to deserialize, or deserializes to null, is logged and
                    // skipped. It stays in the table until it expires or is deleted.
                    feedback = mModelTypesHelper.readFeedback(feedbackJson);
                } catch (ProcessingException pe) {
                    LogUtils.error(this, "Error deserializing feedback read from db", pe);
                    feedback = null;
                }
                if (feedback == null) {
                    continue;
                }

                feedbacks.add(feedback);
            }
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }

        return feedbacks;
    }
    /**
     * Gets all {@link HiddenCardInfo}s persisted in the database.
     *
     * @return all {@link HiddenCardInfo}s persisted in the database
     */
    public synchronized List<HiddenCardInfo> readHiddenCardInfos() {
        // Purges other accounts' rows first, as readFeedbacks does.
        deleteStaleHiddenCardInfos();
        SQLiteDatabase readableDb = mDbHelper.getReadableDatabase();
        Cursor cursor = null;
        List<HiddenCardInfo> hiddenCardInfos = new ArrayList<>();
        try {
            cursor = readableDb.query(Tables.HiddenCardInfo,
                    new String[] { HiddenCardInfoColumns.CARD_PRODUCER, HiddenCardInfoColumns.CARD_TYPE,
                            HiddenCardInfoColumns.HIDDEN_STATUS }, null, null, null, null, null);
            if (cursor == null) {
                LogUtils.warn(this, "Failed to generate a valid cursor on the cards database.");
                // Unlike an empty table, which gives an empty list, a missing cursor returns null.
                return null;
            }
            while (cursor.moveToNext()) {
                HiddenCardInfo hiddenCardInfo = new HiddenCardInfo();
                // Indexes 0 to 2 follow the projection order of producer, type and status.
                hiddenCardInfo.setCardProducer(cursor.getString(0));
                hiddenCardInfo.setCardType(cursor.getString(1));
                hiddenCardInfo.setHiddenStatus(cursor.getString(2));
                hiddenCardInfos.add(hiddenCardInfo);
            }
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return hiddenCardInfos;
    }

    /**
     * Producer, type, status: the order of HIDE_CARD_INFO_WHERE's placeholders.
     */
    String[] constructWhereArgs(HiddenCardInfo hiddenCardInfo) {
        return new String[]{
                hiddenCardInfo.getCardProducer(),
                hiddenCardInfo.getCardType(),
                hiddenCardInfo.getHiddenStatus()
        };
    }

    /**
     * The type is the runtime class name and the time its decimal string, the same values
     * feedbackToContentValues stored, so a stored row is matched by the same object.
     */
    String[] constructWhereArgs(Feedback feedback) {
        return new String[] {
                feedback.getRequestId(),
                feedback.getClass().getName(),
                String.valueOf(feedback.getGmtTime()),
                feedback.getSessionId()
        };
    }

    /**
     * If (P, T, "hidden") is stored and (P, T, "shown") arrives, the update rewrites that row's
     * status. The insert runs only when no row has that producer and type, and CONFLICT_IGNORE
     * drops it if the unique index clashes.
     */
    private void insertHiddenCardInfo(SQLiteDatabase db, HiddenCardInfo hiddenCardInfo) {
        ContentValues values = hiddenCardInfoToContentValues(hiddenCardInfo);
        boolean updated = updateHiddenCardInfo(db, hiddenCardInfo, values);
        // Update the existing record for this producer/type pair; insert only if there was none.
        if (!updated) {
            db.insertWithOnConflict(Tables.HiddenCardInfo, null, values, SQLiteDatabase.CONFLICT_IGNORE);
        }
    }

    private boolean updateHiddenCardInfo(SQLiteDatabase db, HiddenCardInfo hiddenCardInfo, ContentValues values)
    {
        String[] whereArgs = new String[] {
                hiddenCardInfo.getCardProducer(),
                hiddenCardInfo.getCardType()
        };
        // True when at least one row changed. All four columns are rewritten, including the
        // account id.
        return db.update(Tables.HiddenCardInfo, values, HiddenCardInfoColumns.CARD_PRODUCER + " = ? AND " + HiddenCardInfoColumns.CARD_TYPE + " = ?", whereArgs) > 0;
    }

    ContentValues hiddenCardInfoToContentValues(HiddenCardInfo hiddenCardInfo) {
        ContentValues values = new ContentValues();
        values.put(HiddenCardInfoColumns.CARD_PRODUCER, hiddenCardInfo.getCardProducer());
        values.put(HiddenCardInfoColumns.CARD_TYPE, hiddenCardInfo.getCardType());
        values.put(HiddenCardInfoColumns.HIDDEN_STATUS, hiddenCardInfo.getHiddenStatus());
        // The account id is read when the values are built, so the row survives the stale purge
        // only while that account stays current.
        values.put(HiddenCardInfoColumns.DIRECTED_ID, mUserAccountManager.getCurrentUserAccount().getIdentifier());
        return values;
    }
}
