/*
 * Opens and creates the ContextDB database used by ContextDAO, with one Context table holding an
 * autoincrement _id, a timestamp, the serialized context text and its type string. Tables and
 * Columns hold the names shared by the create statement and the DAO's queries, so a rename here
 * changes both.
 */
package com.amazon.pinochle.deviceagent.context;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

class ContextDatabaseHelper extends SQLiteOpenHelper {

    private static final String DB_NAME = "ContextDB";
    /**
     * AUTOINCREMENT stops SQLite from reusing ids of deleted rows, so an id held in a
     * ContextWrapper never points at a newer row.
     */
    private static final String CREATE_CONTEXT_TABLE = "CREATE TABLE IF NOT EXISTS " + Tables.Context + "(" +
            Columns.ID + " INTEGER PRIMARY KEY AUTOINCREMENT, " +
            Columns.TIMESTAMP + " LONG NOT NULL, " +
            Columns.CONTEXT + " STRING NOT NULL, " +
            Columns.TYPE + " STRING NOT NULL" +
            ")";

    private static final int DB_VERSION = 1;

    protected ContextDatabaseHelper(Context context) {
        super(context.getApplicationContext(), DB_NAME, null, DB_VERSION);
    }

    @Override
    public void onCreate(final SQLiteDatabase db) {
        // Runs only when the database file is first created; IF NOT EXISTS keeps it harmless if
        // the table is already there.
        db.execSQL(CREATE_CONTEXT_TABLE);
    }

    @Override
    public void onUpgrade(final SQLiteDatabase db, final int oldVersion, final int newVersion) {

    }

    public static class Tables {
        public static final String Context = "Context";
    }

    public static class Columns {
        public static final String ID = "_id";
        public static final String TIMESTAMP = "timestamp";
        public static final String CONTEXT = "context";
        public static final String TYPE = "type";
    }
}
