/*
 * Creates and opens the sequence_numbers.db SQLite file, whose one table maps a text key to a long
 * sequence number. Because the key is the primary key, the DAO's replace-on-conflict insert keeps
 * at most one row per key. With version 1 and an empty onUpgrade, the table is built only when the
 * database file is first created.
 */
package com.amazon.pinochle.deviceagent.settings;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * Helper to manage creation and updating for the SequenceNumbers Database.
 */
class SequenceNumberDatabaseHelper extends SQLiteOpenHelper {
    private static final String DB_NAME = "sequence_numbers.db";
    private static final int DB_VERSION = 1;
    private static final String CREATE_SEQUENCE_NUMBERS_TABLE = "CREATE TABLE IF NOT EXISTS " + Tables.SequenceNumbers + "(" + SequenceNumbersColumns.KEY + " TEXT PRIMARY KEY, " + SequenceNumbersColumns.SEQUENCE_NUMBER + " LONG NOT NULL)";

    public SequenceNumberDatabaseHelper(final Context context) {
        // Passing the application context keeps the helper from holding a reference to an
        // activity.
        super(context.getApplicationContext(), DB_NAME, null, DB_VERSION);
    }

    @Override
    public void onCreate(final SQLiteDatabase db) {
        db.execSQL(CREATE_SEQUENCE_NUMBERS_TABLE);
    }

    @Override
    public void onUpgrade(final SQLiteDatabase db, final int oldVersion,
                          final int newVersion) {
    }

    public static class SequenceNumbersColumns {
        public static final String KEY = "key";
        public static final String SEQUENCE_NUMBER = "sequence_number";
    }

    public static class Tables {
        public static final String SequenceNumbers = "SequenceNumbers";
    }
}
