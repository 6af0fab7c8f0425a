/*
 * Stores device context snapshots (location, time zone, locale and ELS state) as JSON rows in a
 * local SQLite table and hands them back later. insertContext maps each context's class to a type
 * string, serializes it with Jackson, stamps it with the insert time, then purges rows older than
 * 30 days. readContexts returns every row wrapped with its id, and deleteRows removes rows by
 * those ids, which lets a caller delete exactly the rows it read even if newer rows arrived in
 * between. The instance methods are synchronized, so database work through the shared instance
 * runs one call at a time.
 */
package com.amazon.pinochle.deviceagent.context;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.amazon.device.context.ObjectMapperFactory;
import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.amazon.pinochle.deviceagent.context.ContextDatabaseHelper.Columns;
import com.amazon.pinochle.deviceagent.context.ContextDatabaseHelper.Tables;
import com.amazon.pinochle.deviceagent.utils.LogUtils;
import com.amazon.pinochle.model.common.DeviceELSContext;
import com.amazon.pinochle.model.common.DeviceLocaleContext;
import com.amazon.pinochle.model.common.DeviceTimezoneContext;
import com.amazon.pinochle.model.common.LocationContext;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

class ContextDAO {

    public static final String DEVICE_ELS_CONTEXT_TYPE = "com.amazon.pinochle.model.common#DeviceELSContext";
    public static final String DEVICE_TIMEZONE_CONTEXT_TYPE = "com.amazon.pinochle.model.common#DeviceTimezoneContext";
    public static final String DEVICE_LOCALE_CONTEXT_TYPE = "com.amazon.pinochle.model.common#DeviceLocaleContext";
    public static final String LOCATION_CONTEXT_TYPE = "com.amazon.pinochle.model.common#LocationContext";
    /**
     * Lookup uses the exact runtime class, so a subclass of one of these four model classes has no
     * entry and is skipped on insert.
     */
    static final Map<Class, String> CLASS_TO_TYPE = new HashMap<Class, String>();
    /**
     * 30 days in milliseconds, 2,592,000,000; rows stored earlier than this are purged on each
     * non-empty insert.
     */
    private static final long CONTEXT_DATA_TTL_MS = TimeUnit.MILLISECONDS.convert(30, TimeUnit.DAYS);
    private static ContextDAO sInstance;

    private final ContextDatabaseHelper mDbHelper;
    private final ObjectMapper mObjectMapper;


    static {
        CLASS_TO_TYPE.put(LocationContext.class, LOCATION_CONTEXT_TYPE);
        CLASS_TO_TYPE.put(DeviceELSContext.class, DEVICE_ELS_CONTEXT_TYPE);
        CLASS_TO_TYPE.put(DeviceTimezoneContext.class, DEVICE_TIMEZONE_CONTEXT_TYPE);
        CLASS_TO_TYPE.put(DeviceLocaleContext.class, DEVICE_LOCALE_CONTEXT_TYPE);
    }

    /**
     * The context is checked and used only on the first call; later calls return the existing
     * instance even when passed null.
     */
    public synchronized static ContextDAO getSingletonInstance(final Context context) {
        if (sInstance == null) {
            if (context == null) {
                throw new IllegalArgumentException("Cannot init ContextDAO with null context.");
            }
            sInstance = new ContextDAO(context.getApplicationContext(), ObjectMapperFactory.getObjectMapper());
        }

        return sInstance;
    }

    /* package */ ContextDAO(Context context, ObjectMapper objectMapper) {
        mDbHelper = new ContextDatabaseHelper(context);
        mObjectMapper = objectMapper;
    }

    /**
     * Attempts to synchronously persist the given Context into the database, then removes stale rows
     *
     * @param contexts The Contexts to insert into the Database
     * @return The number of new rows added
     */
    public synchronized int insertContext(com.amazon.pinochle.model.common.Context... contexts) {
        int rowsAdded = 0;
        // Null or empty input returns 0 and also skips the stale-row purge below.
        if (contexts == null || contexts.length == 0) {
            LogUtils.warn(this, "Cannot insert null or empty contexts.");
        } else {
            SQLiteDatabase db = mDbHelper.getWritableDatabase();
            for (com.amazon.pinochle.model.common.Context context : contexts) {
                try {
                    // A null element gives a null type here, so it falls into the warning branch
                    // and is skipped.
                    final String contextType = getContextType(context);
                    if (contextType == null) {
                        LogUtils.warn(this, "Failed to determine " +
                                            "context type. Skipping persistence of context [class="
                                            + ((context == null)
                                            ? "null"
                                            : context.getClass() + "].")
                        );
                    } else if (context.getCustomerId() == null) {
                        // A context with no customer id is skipped, logged only at debug level,
                        // and not counted.
                        LogUtils.debug(this, "No customer id associated with this context. Omitting from writing to the database.");
                    } else{
                        // Serialization comes before the row is built, so a
                        // JsonProcessingException skips only this context and the loop continues
                        // with the next.
                        final String contextStr = mObjectMapper.writeValueAsString(context);
                        ContentValues values = new ContentValues();
                        // The row is stamped with the insert time, not the context's own gmtTime,
                        // so the 30-day purge counts from when the row was stored.
                        values.put(Columns.TIMESTAMP, System.currentTimeMillis());
                        values.put(Columns.CONTEXT, contextStr);
                        values.put(Columns.TYPE, contextType);


                        // SQLiteDatabase.insert returns -1 on failure, so rowsAdded counts only
                        // rows actually written.
                        if (db.insert(Tables.Context, null, values) != -1) {
                            rowsAdded++;
                        }
                    }
                } catch (JsonProcessingException e) {
                    LogUtils.error(this, "Failed to deserialize context into String.", e);
                }
            }

            // Delete stale rows
            final String whereClause = Columns.TIMESTAMP + " < " + (System.currentTimeMillis() - CONTEXT_DATA_TTL_MS);
            // Example: with now at 3,000,000,000 ms the cutoff is 408,000,000, so every row
            // stamped earlier is removed, including rows from earlier calls; the purge runs after
            // the inserts and its count is only logged, not returned.
            int rowsDeleted = db.delete(Tables.Context, whereClause, null);

            LogUtils.info(this, "Deleted " + rowsDeleted + " stale rows from the database.");
        }

        return rowsAdded;
    }


    /**
     * Reads the current contexts residing the database and returns them as a list of {@link ContextWrapper}
     *
     * @return A list of {@link ContextWrapper} corresponding to the data residing in the database. This list will
     *         not be null, though it may be empty
     */
    public synchronized List<ContextWrapper> readContexts() {
        List<ContextWrapper> contextList = new ArrayList<ContextWrapper>();
        SQLiteDatabase db = mDbHelper.getReadableDatabase();

        Cursor cursor = null;
        try {
            // No selection or ordering is given, so all rows come back in whatever order SQLite
            // yields.
            cursor = db.query(Tables.Context, new String[]{Columns.ID, Columns.CONTEXT,
                    Columns.TIMESTAMP, Columns.TYPE}, null, null, null, null, null);

            if (cursor == null) {
                LogUtils.warn(this, "Failed to obtain a valid cursor on the context table.");
                return contextList;
            }

            while (cursor.moveToNext()) {
                // The id is read as an int and carried in the ContextWrapper so that deleteRows
                // can target this exact row later.
                int idColumn = cursor.getInt(cursor.getColumnIndex(Columns.ID));
                String contextString = cursor.getString(cursor.getColumnIndex(Columns.CONTEXT));
                long timestamp = cursor.getLong(cursor.getColumnIndex(Columns.TIMESTAMP));
                String contextType = cursor.getString(cursor.getColumnIndex(Columns.TYPE));
                ContextWrapper contextWrapper = new ContextWrapper(idColumn, contextString, contextType, timestamp);
                contextList.add(contextWrapper);
            }
        } finally {
            // The cursor is closed in finally, so it is released even if a column read throws; the
            // early return above also passes through here.
            if (cursor != null) {
                cursor.close();
            }
        }

        return contextList;
    }

    /**
     * Deletes only the given rows (specified by the {@link ContextWrapper#getId()})
     *
     * @param contextWrappers The {@link ContextWrapper} to delete from the database
     * @return The number of rows deleted from the table
     */
    public synchronized int deleteRows(final List<ContextWrapper> contextWrappers) {
        final SQLiteDatabase db = mDbHelper.getWritableDatabase();
        int rowsDeleted = 0;

        // One DELETE per wrapper, keyed on its id; an id already removed, such as a duplicate in
        // the list, adds 0, and an empty list returns 0.
        for (ContextWrapper contextWrapper : contextWrappers) {
            String whereClause = ContextDatabaseHelper.Columns.ID + " = " + contextWrapper.getId();
            rowsDeleted += db.delete(ContextDatabaseHelper.Tables.Context, whereClause, null);
        }
        return rowsDeleted;
    }

    /* package */ String getContextType(final com.amazon.pinochle.model.common.Context context) {
        final String type;

        if (context == null) {
            LogUtils.warn(this, "Cannot determine type for null context.");
            type = null;
        } else {
            type = getContextTypeForClass(context.getClass());
        }

        return type;
    }

    /* package */ String getContextTypeForClass(final Class contextClass) {
        // Gives null for any class not in CLASS_TO_TYPE, which insertContext treats as an unknown
        // type.
        return (CLASS_TO_TYPE.get(contextClass));
    }
}
