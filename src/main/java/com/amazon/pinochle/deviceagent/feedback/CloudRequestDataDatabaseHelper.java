/*
 * Defines the SQLite schema for three tables (card feedback, hidden-card info and
 * uploaded-metadata request ids), migrates it between versions and turns Feedback objects into
 * feedback rows. One instance per process comes from getSingletonInstance, and the DAO passes in
 * the writable handle it got here when adding feedback. Upgrading from below version 6 rebuilds
 * the hidden-card and metadata tables empty. Upgrading from below 7 reads the legacy feedback,
 * rebuilds the feedback table and reinserts the converted items under the current account's id.
 */
package com.amazon.pinochle.deviceagent.feedback;

import android.content.ContentValues;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.amazon.device.context.ExtTypesHelper;
import com.amazon.device.context.FeedbackFactory;
import com.amazon.device.context.ModelTypesHelper;
import com.amazon.device.context.ProcessingException;
import com.amazon.pinochle.api.CardFeedback;
import com.amazon.pinochle.deviceagent.PinochleDeviceAgentApplication;
import com.amazon.pinochle.deviceagent.session.UserAccountManager;
import com.amazon.pinochle.deviceagent.utils.LogUtils;
import com.amazon.pinochle.model.common.Feedback;

import java.util.ArrayList;
import java.util.List;

/**
 * Database helper for the <code>CloudDB</code> database. The CloudDB database stores cloud feedback,
 * hidden card info and the request ids of uploaded metadata.
 *
 */
class CloudRequestDataDatabaseHelper extends SQLiteOpenHelper {
    /** The name of the CloudDB database. */
    private static final String DB_NAME = "CloudDB";
    /** The version of the CloudDB database. */
    private static final int DB_VERSION = 7;
    /** The CREATE SQL script for the CardFeedback table in the CloudDB database. */
    private static final String CREATE_CARD_FEEDBACK_TABLE =
            "CREATE TABLE IF NOT EXISTS " + Tables.CardFeedback + "(" +
                    CardFeedbackColumns.ID + " INTEGER PRIMARY KEY AUTOINCREMENT, " +
                    CardFeedbackColumns.REQUEST_ID + " STRING NOT NULL, " +
                    CardFeedbackColumns.FEEDBACK_TYPE + " STRING NOT NULL, " +
                    CardFeedbackColumns.TIMESTAMP + " LONG NOT NULL, " +
                    CardFeedbackColumns.DIRECTED_ID + " STRING NOT NULL, " +
                    CardFeedbackColumns.SESSION_ID + " STRING NOT NULL, " +
                    CardFeedbackColumns.FEEDBACK + " STRING NOT NULL " + ")";
    /**
     * Uniqueness covers request id, type and timestamp but not session or account id. Two
     * feedbacks sharing those three values keep only the first, because inserts use
     * CONFLICT_IGNORE.
     */
    private static final String CREATE_UNIQUE_CARD_FEEDBACK_IDENTIFIER_INDEX =
            "CREATE UNIQUE INDEX IF NOT EXISTS UniqueFeedbackIdentitifier ON " + Tables.CardFeedback +
                    "(" + CardFeedbackColumns.REQUEST_ID + ", " + CardFeedbackColumns.FEEDBACK_TYPE +
                    ", " + CardFeedbackColumns.TIMESTAMP + ")";
    /**
     * Every column is NOT NULL, so a HiddenCardInfo with a null producer, type or status makes its
     * insert fail.
     */
    private static final String CREATE_HIDDEN_CARD_INFO_TABLE =
            "CREATE TABLE IF NOT EXISTS " + Tables.HiddenCardInfo + "(" +
                    HiddenCardInfoColumns.ID + " INTEGER PRIMARY KEY AUTOINCREMENT, " +
                    HiddenCardInfoColumns.CARD_PRODUCER + " TEXT NOT NULL, " +
                    HiddenCardInfoColumns.CARD_TYPE + " TEXT NOT NULL, " +
                    HiddenCardInfoColumns.HIDDEN_STATUS + " TEXT NOT NULL, " +
                    HiddenCardInfoColumns.DIRECTED_ID + " STRING NOT NULL " + ")";
    /**
     * Holds one row per request id whose metadata was uploaded, with the time it was first marked.
     */
    private static final String CREATE_UPLOADED_METADATA_TABLE =
            "CREATE TABLE IF NOT EXISTS " + Tables.UploadedMetadata +
                    "(" + UploadedMetadataColumns.ID + " INTEGER PRIMARY KEY AUTOINCREMENT, " +
                    UploadedMetadataColumns.REQUEST_ID + " STRING NOT NULL, " +
                    UploadedMetadataColumns.TIMESTAMP + " LONG NOT NULL" + ")";
    /**
     * One row per request id, which makes a repeated mark keep the original timestamp.
     */
    private static final String CREATE_UNIQUE_UPLOADED_REQUEST_ID_INDEX =
            "CREATE UNIQUE INDEX IF NOT EXISTS UniqueUploadedMetadataRequestId ON " + Tables.UploadedMetadata +
                    "(" + UploadedMetadataColumns.REQUEST_ID + ")";
    /**
     * Status is part of the key, so the index alone would allow two statuses for one producer and
     * type. The DAO's update-before-insert keeps such pairs to one row.
     */
    private static final String CREATE_UNIQUE_HIDDEN_CARD_INFO_IDENTIFIER_INDEX =
            "CREATE UNIQUE INDEX IF NOT EXISTS UniqueHiddenCardInfoIdentifier ON " + Tables.HiddenCardInfo +
                    "(" + HiddenCardInfoColumns.CARD_PRODUCER + ", " + HiddenCardInfoColumns.CARD_TYPE +
                    ", " + HiddenCardInfoColumns.HIDDEN_STATUS + ")";
    /**
     * Shared by all instances to serialize feedback into the feedback column.
     */
    private static final ModelTypesHelper MODEL_TYPES_HELPER = new ModelTypesHelper();
    /** The singleton instance of the helper. */
    private static CloudRequestDataDatabaseHelper sInstance;
    public static synchronized CloudRequestDataDatabaseHelper getSingletonInstance(Context context) {
        // As in the DAO, null is rejected only before the first instance exists.
        if (sInstance == null && context == null) {
            throw new IllegalArgumentException("Cannot initialize CardsDatabaseHelper with null context.");
        }

        if (sInstance == null) {
            // The legacy reader is bound to the application's metrics manager and is used only by
            // the version 7 migration.
            sInstance = new CloudRequestDataDatabaseHelper(context,
                    new LegacyFeedbackDatabaseUtils(PinochleDeviceAgentApplication.getMetricsManager()));
        }

        return sInstance;
    }

    private final LegacyFeedbackDatabaseUtils mLegacyCloudDatabaseUtils;

    CloudRequestDataDatabaseHelper(Context context, LegacyFeedbackDatabaseUtils legacyCloudDatabaseUtils) {
        // The null cursor factory selects the default cursors. SQLiteOpenHelper runs onCreate or
        // onUpgrade when a handle is first opened, comparing the stored version with 7.
        super(context.getApplicationContext(), DB_NAME, null, DB_VERSION);
        mLegacyCloudDatabaseUtils = legacyCloudDatabaseUtils;
    }

    /**
     * A fresh install builds all three tables at version 7, so no migration step runs.
     */
    @Override
    public void onCreate(SQLiteDatabase db) {
        createCardFeedbackTable(db);
        createHiddenCardInfoTable(db);
        createUploadedMetadataTable(db);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Both steps can run in one upgrade: from version 5 the hidden-card and metadata tables
        // are rebuilt empty and then feedback is migrated. From version 6 only the feedback step
        // runs.
        if (oldVersion < 6) {
            dropAndRecreateHiddenCardInfoTable(db);
            dropAndRecreateUploadedMetadataTable(db);
        }

        if (oldVersion < 7) {
            // A current account must exist while the upgrade runs, since its id is stamped on
            // every migrated row.
            UserAccountManager userAccountManager = UserAccountManager.getInstance();
            String directedId = userAccountManager.getCurrentUserAccount().getIdentifier();
            FeedbackFactory feedbackFactory = new FeedbackFactory();
            ExtTypesHelper extTypesHelper = new ExtTypesHelper();

            upgradeFeedbackTableToVersion7(db, feedbackFactory, extTypesHelper, directedId);
        }
    }

    private void dropAndRecreateHiddenCardInfoTable(SQLiteDatabase db) {
        db.execSQL("DROP TABLE IF EXISTS " + Tables.HiddenCardInfo);
        createHiddenCardInfoTable(db);
    }

    /**
     * IF NOT EXISTS lets the migration call this again without failing on existing objects.
     */
    void createCardFeedbackTable(SQLiteDatabase db) {
        db.execSQL(CREATE_CARD_FEEDBACK_TABLE);
        db.execSQL(CREATE_UNIQUE_CARD_FEEDBACK_IDENTIFIER_INDEX);
    }

    private void createHiddenCardInfoTable(SQLiteDatabase db) {
        db.execSQL(CREATE_HIDDEN_CARD_INFO_TABLE);
        db.execSQL(CREATE_UNIQUE_HIDDEN_CARD_INFO_IDENTIFIER_INDEX);
    }

    private void dropAndRecreateUploadedMetadataTable(SQLiteDatabase db) {
        db.execSQL("DROP TABLE IF EXISTS " + Tables.UploadedMetadata);
        createUploadedMetadataTable(db);
    }

    private void createUploadedMetadataTable(SQLiteDatabase db) {
        db.execSQL(CREATE_UPLOADED_METADATA_TABLE);
        db.execSQL(CREATE_UNIQUE_UPLOADED_REQUEST_ID_INDEX);
    }

    /**
     * The legacy rows must be read before the drop, because afterwards they are gone. A null or
     * empty legacy list leaves the new table empty.
     */
    void upgradeFeedbackTableToVersion7(SQLiteDatabase db, FeedbackFactory feedbackFactory, ExtTypesHelper extTypesHelper, String directedId) {
        // Read the existing feedback in the legacy format before the table is dropped.
        List<CardFeedback> cardFeedbacks = mLegacyCloudDatabaseUtils.readLegacyFeedbacks(db, extTypesHelper);

        // Now drop and recreate the feedback table with the updated Version 7 schema
        db.execSQL("DROP TABLE IF EXISTS " + Tables.CardFeedback);
        createCardFeedbackTable(db);

        // Now create the dataModel object types and reinsert them to the db
        if (cardFeedbacks != null && !cardFeedbacks.isEmpty()) {
            List<Feedback> feedbacks = new ArrayList<Feedback>();
            for (CardFeedback cardFeedback : cardFeedbacks) {
                // Each legacy item is converted one-to-one; the converted list keeps the legacy
                // read order.
                feedbacks.add(feedbackFactory.createFeedbackObjectFromLegacyObject(cardFeedback));
            }

            // The converted items go through the normal insert path on the same handle, so
            // duplicates by request id, type and timestamp are dropped.
            addCardFeedbacks(db, feedbacks, directedId);
        }
    }


    /**
     * Takes the helper's own lock, not the DAO's. An exception in any insert rolls back the whole
     * batch.
     */
    public synchronized void addCardFeedbacks(SQLiteDatabase writableDb, List<Feedback> feedbacks, String directedId){

        if (feedbacks != null && !feedbacks.isEmpty()) {
            try {
                writableDb.beginTransaction();

                for (Feedback feedback : feedbacks) {
                    insertCardFeedback(writableDb, feedback, directedId);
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
     * Items that fail to serialize are skipped without affecting the rest of the batch.
     */
    private void insertCardFeedback(SQLiteDatabase db, Feedback feedback, String directedId) {
        ContentValues values = feedbackToContentValues(feedback, directedId);
        // Feedback that could not be serialized is skipped.
        if (values == null) {
            return;
        }
        // A row that clashes on the unique index is silently not inserted.
        db.insertWithOnConflict(Tables.CardFeedback, null, values, SQLiteDatabase.CONFLICT_IGNORE);
    }


    /**
     * Returns null if serialization throws, discarding the partly filled values. The type column
     * holds the runtime class name, which the DAO rebuilds the same way when deleting.
     */
    ContentValues feedbackToContentValues(Feedback feedback, String directedId) {
        ContentValues values = new ContentValues();
        try {
            values.put(CardFeedbackColumns.REQUEST_ID, feedback.getRequestId());
            values.put(CardFeedbackColumns.TIMESTAMP, feedback.getGmtTime());
            values.put(CardFeedbackColumns.DIRECTED_ID, directedId);
            values.put(CardFeedbackColumns.FEEDBACK_TYPE, feedback.getClass().getName());
            values.put(CardFeedbackColumns.SESSION_ID, feedback.getSessionId());
            values.put(CardFeedbackColumns.FEEDBACK, MODEL_TYPES_HELPER.writeFeedbackAsString(feedback));
        } catch (ProcessingException pe) {
            LogUtils.error(this, "Error writing feedback as string", pe);
            values = null;
        }
        return values;
    }

    /**
     * Table names shared with the DAO's queries.
     */
    public static class Tables {
        public static final String CardFeedback = "CardFeedback";
        public static final String HiddenCardInfo = "HiddenCardInfo";
        public static final String UploadedMetadata = "UploadedMetadata";
    }

    /**
     * Column names of the feedback table, also used by the DAO's where clauses and migrations.
     */
    public static class CardFeedbackColumns {
        public static final String ID = "_id";
        public static final String REQUEST_ID = "request_id";
        public static final String FEEDBACK_TYPE = "feedback_type";
        public static final String TIMESTAMP = "timestamp";
        // DIRECTED_ID is an id uniquely identifying the user account for which
        // this feedback was registered.
        public static final String DIRECTED_ID = "directed_id";
        // SESSION_ID is an unique id for the session where feedback is collected.
        public static final String SESSION_ID = "session_id";
        public static final String FEEDBACK = "feedback";
    }

    /**
     * Column names of the hidden-card table, used by both classes.
     */
    public static class HiddenCardInfoColumns {
        public static final String ID = "_id";
        public static final String CARD_PRODUCER = "card_producer";
        public static final String CARD_TYPE = "card_type";
        public static final String HIDDEN_STATUS = "hidden_status";
        // DIRECTED_ID is an id uniquely identifying the user account for which
        // this hidden card info was registered.
        public static final String DIRECTED_ID = "directed_id";
    }

    /**
     * Column names of the uploaded-metadata table.
     */
    public static class UploadedMetadataColumns {
        public static final String ID = "_id";
        public static final String REQUEST_ID = "request_id";
        public static final String TIMESTAMP = "timestamp";
    }
}
