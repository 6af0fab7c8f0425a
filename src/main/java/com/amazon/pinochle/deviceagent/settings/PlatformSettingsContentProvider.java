/*
 * Publishes platform settings as key/value rows. Every query, whatever its URI, projection,
 * selection or sort order, returns a new two-column cursor holding the single row platformVersion
 * = "1". Insert, update and delete only log a message and report that nothing changed.
 */
package com.amazon.pinochle.deviceagent.settings;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;

import com.amazon.pinochle.deviceagent.utils.LogUtils;

public class PlatformSettingsContentProvider extends ContentProvider {

    @Override
    public boolean onCreate() {
        // There is nothing to load at startup, so creation always reports success.
        return true;
    }

    @Override
    public Cursor query(final Uri uri, final String[] projection, final String selection, final String[] selectionArgs, final String sortOrder) {
        final MatrixCursor c = new MatrixCursor(new String[] { "key", "value" });
        // for now we only do the version, but note we make no guarantees right now of collecting more than one row
        c.addRow(new String[] { "platformVersion", String.valueOf(1) });
        return c;
    }

    @Override
    public Uri insert(final Uri uri, final ContentValues values) {
        LogUtils.info(this, "insert() is not supported on the PlatformSettingsContentProvider.");
        // Returning null here, and 0 from delete and update, tells callers that no row was
        // inserted or affected.
        return null;
    }

    @Override
    public int delete(final Uri uri, final String selection, final String[] selectionArgs) {
        LogUtils.info(this, "delete() is not supported on the PlatformSettingsContentProvider.");
        return 0;
    }

    @Override
    public int update(final Uri uri, final ContentValues values, final String selection, final String[] selectionArgs) {
        LogUtils.info(this, "update() is not supported on the PlatformSettingsContentProvider.");
        return 0;
    }

    @Override
    public String getType(final Uri uri) {
        // Gives the same single-item MIME type for every URI, matching the one row that query
        // returns.
        return "vnd.android.cursor.item/platform_setting";
    }
}
