package com.amazon.pinochle.deviceagent.utils;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.pm.PathPermission;
import android.content.pm.ProviderInfo;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.net.Uri;
import android.text.TextUtils;

/**
 * Defines content provider which offers the functionality of a single table database.
 */
public abstract class SingleTableContentProvider extends ContentProvider {

    /**
     * The framework creates providers through a public no-argument constructor.
     */
    public SingleTableContentProvider() { }

    /**
     * Creates an SingleTableContentProvider with the given values.
     * Note these values are typically obtained through ContentProvider
     * XML metadata parsing using ProviderInfo.
     * @param readPermission Permission to read supplied content.
     * @param writePermission Permission to write supplied content.
     * @param pathPermissions path level permission which may override
     * write and read permission.
     */
    public SingleTableContentProvider(final Context context,
                                      final String readPermission,
                                      final String writePermission,
                                      final PathPermission[] pathPermissions) {
        // The application context is passed on, so the provider never holds a shorter-lived
        // context.
        super(context.getApplicationContext(), readPermission, writePermission, pathPermissions);
    }

    /**
     * Attaches using the application context of the given context; a null context is ignored.
     */
    @Override
    public void attachInfo(final Context context, final ProviderInfo info) {
        // With a null context the base attachInfo is skipped entirely, including its call to
        // onCreate.
        if (context != null) {
            super.attachInfo(context.getApplicationContext(), info);
        }
    }

    @Override
    public synchronized boolean onCreate() {
        // The helper is created once. If openDatabase returns null, onCreate reports false, and
        // the data methods require a non-null helper.
        if (mOpenHelper == null) {
            mOpenHelper = openDatabase();
        }

        return mOpenHelper != null;
    }

    @Override
    public synchronized Cursor query(
    		final Uri uri,
    		final String[] projection,
    		final String selection,
    		final String[] selectionArgs,
    		final String sortOrder) {
        final SQLiteDatabase db = mOpenHelper.getReadableDatabase();
        final String groupBy = null;
        final String having = null;
        // A null or empty sortOrder falls back to the subclass default.
        final String sortBy = TextUtils.isEmpty(sortOrder)
                ? getDefaultSortOrder()
                : sortOrder;
        final Cursor cursor = db.query(
        		getTableName(),
        		projection,
        		selection,
        		selectionArgs,
        		groupBy,
        		having,
        		sortBy,
        		null /* limit */);

        // Insert, update and delete notify getContentUri(). Only a cursor registered on that URI sees
        // those changes.
        cursor.setNotificationUri(getContext().getContentResolver(), uri);
        return cursor;
	}

    @Override
    public synchronized int delete(final Uri uri, final String where, final String[] whereArgs) {
        final SQLiteDatabase db = mOpenHelper.getWritableDatabase();

        // With a null where clause, SQLiteDatabase deletes every row.
        final int numRows = db.delete(getTableName(), where, whereArgs);
        // As with insert and update, observers are notified only when a row was removed.
        if (numRows > 0) {
            getContext().getContentResolver().notifyChange(getContentUri(), null);
        }

        return numRows;
    }

    @Override
    public synchronized Uri insert(final Uri uri, final ContentValues values) {
        final SQLiteDatabase db = mOpenHelper.getWritableDatabase();
        // insert returns -1 on failure, so only a real row triggers a notification.
        final long rowId = db.insert(getTableName(), null, values);

        if (rowId > 0) {
            getContext().getContentResolver().notifyChange(getContentUri(), null);
        }

        // The table URI is returned whether or not a row was inserted, never a per-row URI.
        return getContentUri();
    }

    @Override
    public int update(
    		final Uri uri,
    		final ContentValues values,
    		final String where,
    		final String[] whereArgs) {
        final SQLiteDatabase db = mOpenHelper.getWritableDatabase();
        final int numRows = db.update(getTableName(), values, where, whereArgs);
        // Observers are notified only when at least one row changed.
        if (numRows > 0) {
            getContext().getContentResolver().notifyChange(getContentUri(), null);
        }

        return numRows;
    }

    /**
     * Opens or creates the database.
     * @return The open or created SQLiteOpenHelper.
     */
    protected abstract SQLiteOpenHelper openDatabase();

    /**
     * Returns the name of the table whose contents we're managing.
     * @return The table name.
     */
    protected abstract String getTableName();

    /**
     * Returns the content URI to associate with this content provider.
     * @return The content URI.
     */
    protected abstract Uri getContentUri();

    /**
     * Returns the default query sort order, if ORDER BY was not specified to a query.
     * @return The default sort order.
     */
    protected abstract String getDefaultSortOrder();

    /** Helper for the backing database, created in onCreate(). */
    private volatile SQLiteOpenHelper mOpenHelper;
}
