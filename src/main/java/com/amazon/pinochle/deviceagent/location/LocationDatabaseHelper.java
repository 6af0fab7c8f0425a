/*
 * Defines the SQLite schema for stored location history: one table holding an auto-incremented id,
 * a location string and a timestamp. The table is created the first time the database is opened.
 * When a database older than version 2 is opened, the table is dropped and recreated, so its
 * earlier rows are discarded. The nested Tables and LocationColumns classes publish the table and
 * column names used in this DDL.
 */
package com.amazon.pinochle.deviceagent.location;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

class LocationDatabaseHelper extends SQLiteOpenHelper {

    private static final String DB_NAME = "locationdata.db";

    /**
     * Raising this number makes SQLiteOpenHelper call onUpgrade on existing databases. onUpgrade
     * only acts when oldVersion is below 2, so a future version needs its own branch there.
     */
    private static final int DB_VERSION = 2;

    private static final String CREATE_LOCATION_TABLE =
            "CREATE TABLE IF NOT EXISTS "
                    + Tables.LocationHistory + "("
                    + LocationColumns.ID + " INTEGER PRIMARY KEY AUTOINCREMENT, "
                    + LocationColumns.LOCATION + " STRING NOT NULL, "
                    + LocationColumns.TIMESTAMP + " LONG NOT NULL)";

    public LocationDatabaseHelper(Context context) {
        // Passes the application context, so the helper keeps no reference to a shorter-lived
        // context.
        super(context.getApplicationContext(), DB_NAME, null, DB_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase sqLiteDatabase) {
        sqLiteDatabase.execSQL(CREATE_LOCATION_TABLE);
    }

    @Override
    public void onUpgrade(SQLiteDatabase sqLiteDatabase, int oldVersion, int newVersion) {
        // A version-1 database loses all its stored rows here. A database already at version 2 is
        // left untouched.
        if (oldVersion < 2) {
            // drop and recreate location data table
            dropAndRecreateLocationTable(sqLiteDatabase);
        }
    }

    private void dropAndRecreateLocationTable(SQLiteDatabase db) {
        db.execSQL("DROP TABLE IF EXISTS " + Tables.LocationHistory);
        db.execSQL(CREATE_LOCATION_TABLE);
    }

    public static class Tables {
        public static final String LocationHistory = "LocationHistory";
    }

    public static class LocationColumns {
        public static final String ID = "_id";
        public static final String LOCATION = "location";
        public static final String TIMESTAMP = "timestamp";
    }
}
