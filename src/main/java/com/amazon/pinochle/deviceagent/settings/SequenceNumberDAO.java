package com.amazon.pinochle.deviceagent.settings;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.amazon.pinochle.deviceagent.utils.LogUtils;

/**
 * DAO to provide storage and retrieval of sequence numbers.
 */
class SequenceNumberDAO {
    /**
     * Created on the first call only. Later calls return the same instance and ignore their
     * context argument.
     */
    private static SequenceNumberDAO sInstance;
    private final SequenceNumberDatabaseHelper mDbHelper;

    static SequenceNumberDAO getSingletonInstance(final Context context) {
        if (sInstance == null) {
            if (context == null) {
                throw new IllegalArgumentException("Cannot instantiate SequenceNumberDAO with null context.");
            }

            // The application context is kept so the singleton does not hold on to an Activity.
            sInstance = new SequenceNumberDAO(context.getApplicationContext());
        }

        return sInstance;
    }

    /**
     * Builds its own database helper and does not go through the singleton.
     */
    SequenceNumberDAO(final Context context) {
        mDbHelper = new SequenceNumberDatabaseHelper(context);
    }

    /**
     * Retrieve a sequence number according to the provided key.
     *
     * @param key String reference to the type of sequence number being retrieved.
     * @return long sequence number, -1 if not found.
     */
    long getSequenceNumber(final String key) {
        final SQLiteDatabase readableDb = mDbHelper.getReadableDatabase();
        Cursor sequenceNumberCursor = null;

        try {
            final String[] selectionArgs = {
                key
            };

            // The key is passed as a bound argument to "key = ?", not concatenated into the SQL.
            sequenceNumberCursor = readableDb.query(SequenceNumberDatabaseHelper.Tables.SequenceNumbers, new String[] {
                SequenceNumberDatabaseHelper.SequenceNumbersColumns.SEQUENCE_NUMBER
            }, "key = ?", selectionArgs, null, null, null);

            if (sequenceNumberCursor == null) {
                LogUtils.warn(this, "Failed to obtain a valid cursor on the sequence numbers table for key [" + key + "].");
            } else {
                // Only the first row is read. Key is the primary key, so there is at most one row.
                if (sequenceNumberCursor.moveToFirst()) {
                    return sequenceNumberCursor.getLong(sequenceNumberCursor.getColumnIndex(SequenceNumberDatabaseHelper.SequenceNumbersColumns.SEQUENCE_NUMBER));
                } else {
                    LogUtils.warn(this, "Did not find any sequence number data for key [" + key + "].");
                }
            }
        } finally {
            // Runs on the early return too, so the cursor is always closed.
            if (sequenceNumberCursor != null) {
                sequenceNumberCursor.close();
            }
        }

        // -1 covers both a missing cursor and a missing row. It equals
        // SequenceNumberManager.NO_SEQUENCE_NUMBER, so a stored -1 reads the same as "not found".
        return -1;
    }

    /**
     * Store a sequence number associated with the provided key.
     *
     * @param key            String reference identifer for the sequence number.
     * @param sequenceNumber long value of the sequence number being stored.
     */
    void setSequenceNumber(final String key, final long sequenceNumber) {
        final ContentValues contentValues = new ContentValues();
        contentValues.put(SequenceNumberDatabaseHelper.SequenceNumbersColumns.KEY, key);
        contentValues.put(SequenceNumberDatabaseHelper.SequenceNumbersColumns.SEQUENCE_NUMBER, sequenceNumber);

        final SQLiteDatabase writableDb = mDbHelper.getWritableDatabase();
        // Because key is the primary key, CONFLICT_REPLACE makes this an upsert: storing an
        // existing key replaces its row.
        writableDb.insertWithOnConflict(SequenceNumberDatabaseHelper.Tables.SequenceNumbers, null, contentValues, SQLiteDatabase.CONFLICT_REPLACE);
    }
}
