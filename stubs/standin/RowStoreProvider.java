// Stand-in for the content providers of the other apps this app reads: the finance/news data store
// (content://com.yahoo.datastore/), the e-mail app's provider, the SMS/MMS store (content://sms,
// content://mms, content://mms-sms) and the contacts store. It keeps the rows a run or test inserts,
// one table per URI path, and answers queries from them with SQLite, so projections, selections and
// sort orders work as the DAOs ask; a change notifies the observers of the changed URI.
package standin;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.net.Uri;

import java.util.HashSet;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Keeps all tables in one in-memory SQLite database. A table is made on the first call that
 * touches its path. Columns are added as inserts and updates name them. A query that names an
 * unknown column adds that column and retries, up to about fifty times. The new column then reads
 * as null instead of failing.
 */
public class RowStoreProvider extends ContentProvider {
    private static final Pattern MISSING_COLUMN = Pattern.compile("no such column: ([\\w.]+)");

    private SQLiteDatabase mDatabase;

    @Override
    public boolean onCreate() {
        mDatabase = SQLiteDatabase.create(null);
        return true;
    }

    /** The table of a URI: its path, such as v1/finance/symbol, in one identifier. */
    private String table(Uri uri) {
        String table = "t_" + uri.getPath().replaceAll("[^A-Za-z0-9]", "_");
        mDatabase.execSQL("CREATE TABLE IF NOT EXISTS " + table + " (_id INTEGER PRIMARY KEY AUTOINCREMENT)");
        return table;
    }

    private void addColumn(String table, String column) {
        mDatabase.execSQL("ALTER TABLE " + table + " ADD COLUMN \"" + column + "\"");
    }

    private void addColumns(String table, Set<String> columns) {
        Set<String> present = new HashSet<String>();
        try (Cursor cursor = mDatabase.rawQuery("PRAGMA table_info(" + table + ")", null)) {
            while (cursor.moveToNext()) {
                present.add(cursor.getString(1));
            }
        }
        for (String column : columns) {
            if (!present.contains(column)) {
                addColumn(table, column);
            }
        }
    }

    @Override
    public synchronized Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        String table = table(uri);
        for (int attempt = 0; ; attempt++) {
            try {
                Cursor cursor = mDatabase.query(table, projection, selection, selectionArgs, null, null, sortOrder,
                        uri.getQueryParameter("limit"));
                cursor.getCount();
                cursor.setNotificationUri(getContext().getContentResolver(), uri);
                return cursor;
            } catch (SQLiteException e) {
                Matcher missing = MISSING_COLUMN.matcher(String.valueOf(e.getMessage()));
                if (attempt > 50 || !missing.find()) {
                    throw e;
                }
                // A column no row has set yet reads as null.
                addColumn(table, missing.group(1).replaceAll(".*\\.", ""));
            }
        }
    }

    @Override
    public String getType(Uri uri) {
        // Every URI has no MIME type here, unlike the contacts and SMS stores, which report one
        // for each URI.
        return null;
    }

    @Override
    public synchronized Uri insert(Uri uri, ContentValues values) {
        String table = table(uri);
        addColumns(table, values.keySet());
        long id = mDatabase.insert(table, null, values);
        getContext().getContentResolver().notifyChange(uri, null);
        return ContentUris.withAppendedId(uri, id);
    }

    @Override
    public synchronized int delete(Uri uri, String selection, String[] selectionArgs) {
        int count = mDatabase.delete(table(uri), selection, selectionArgs);
        getContext().getContentResolver().notifyChange(uri, null);
        return count;
    }

    @Override
    public synchronized int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        String table = table(uri);
        addColumns(table, values.keySet());
        int count = mDatabase.update(table, values, selection, selectionArgs);
        getContext().getContentResolver().notifyChange(uri, null);
        return count;
    }
}
