/*
 * Backs a content provider over a single table, customer_context_table, in its own
 * CurrentContext.db database, supplying the helper, table name, default sort order, content URI
 * and MIME type that SingleTableContentProvider builds on. The table is keyed on context_type, so
 * it holds at most one current_context row per type.
 */
package com.amazon.pinochle.deviceagent.context;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.net.Uri;

import com.amazon.device.context.CustomerContextContract;
import com.amazon.pinochle.deviceagent.utils.SingleTableContentProvider;

public class ContextContentProvider extends SingleTableContentProvider {
    @Override
    protected SQLiteOpenHelper openDatabase() {
        return new CustomerContextDatabaseHelper(getContext().getApplicationContext());
    }

    @Override
    protected String getDefaultSortOrder() {
        // Orders by the type string descending; for example, a type starting with "b" is listed
        // before one starting with "a".
        return "context_type DESC";
    }

    @Override
    protected String getTableName() {
        return "customer_context_table";
    }

    @Override
    protected Uri getContentUri() {
        return CustomerContextContract.CUSTOMER_CONTEXT_CONTENT_URI;
    }

    @Override
    public String getType(final Uri uri) {
        // The same single-item MIME type is reported for every URI passed in.
        return "vnd.android.cursor.item/pinochle_customer_context";
    }

    private static final class CustomerContextDatabaseHelper extends SQLiteOpenHelper {
        private static final String DB_NAME = "CurrentContext.db";
        private static final int DB_VERSION = 1;
        /**
         * With context_type as PRIMARY KEY, a second row with an existing type violates the key
         * instead of adding a duplicate.
         */
        private static final String CREATE_CUSTOMER_CONTEXT_TABLE = "CREATE TABLE IF NOT EXISTS customer_context_table(" +
                                                                    "context_type STRING PRIMARY KEY, " +
                                                                    "current_context STRING NOT NULL)";

        public CustomerContextDatabaseHelper(final Context context) {
            // Version 1 with no upgrade steps; onCreate runs only when CurrentContext.db does not
            // yet exist.
            super(context, DB_NAME, null, DB_VERSION);
        }

        @Override
        public void onCreate(final SQLiteDatabase db) {
            db.execSQL(CREATE_CUSTOMER_CONTEXT_TABLE);
        }

        @Override
        public void onUpgrade(final SQLiteDatabase db, final int oldVersion, final int newVersion) {
            // Don't need to do anything so far...
        }
    }
}
