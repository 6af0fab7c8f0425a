package com.amazon.pinochle.deviceagent.location;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.location.Location;

import com.amazon.device.context.ObjectMapperFactory;
import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.amazon.pinochle.deviceagent.context.ContextFactory;
import com.amazon.pinochle.deviceagent.utils.LogUtils;
import com.amazon.pinochle.model.common.LocationContext;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.TimeUnit;

/**
 * Data Access Object used for retrieving location history.
 * @see LocationDatabaseHelper
 *
 */
public class LocationDAO {

    /**
     * Singleton instance of the {@link LocationDAO}.
     */
    private static LocationDAO sInstance;

    /**
     * Maximum amount of time to store Locations in the Location History Table.
     */
    private static final long MAX_TIME_TO_KEEP_LOCATION_MS = TimeUnit.MILLISECONDS.convert(30, TimeUnit.DAYS);

    /**
     * Context used for database helper instantiation
     */
    private final Context mContext;

    /**
     * The underlying helper instance used by this DAO to manage locations.
     */
    private final LocationDatabaseHelper mDatabaseHelper;

    /**
     * Object mapper to serialize LocationContext into JSON so it can be persisted to the location database.
     */
    private final ObjectMapper mObjectMapper;

    /**
     * Factory used to build location contexts used to persist location information.
     */
    private final ContextFactory mContextFactory;


    /**
     * Returns the only instance of the {@link LocationDAO}.
     *
     * @param context The {@link Context} to use to instantiate this class. You should pass in the application {@link Context}.
     * @return The instantiated {@link LocationDAO}.
     */
    public static synchronized LocationDAO getSingletonInstance(Context context) {
        // Only the first call's context is used; later calls ignore theirs, including null. The
        // application context is stored so that no shorter-lived context is retained.
        if (sInstance == null) {
            if (context == null) {
                throw new IllegalArgumentException("Cannot instantiate LocationDAO with null context.");
            }
            sInstance = new LocationDAO(context.getApplicationContext());
        }
        return sInstance;
    }

    /**
     * Constructs a {@link LocationDAO} for the specified {@link Context} with the default dependencies.
     *
     * @param context The application's {@link Context}.
     */
    private LocationDAO(Context context) {
        this(context.getApplicationContext(), new LocationDatabaseHelper(context.getApplicationContext()),
             ObjectMapperFactory.getObjectMapper(), ContextFactory.getSingletonInstance(context.getApplicationContext()));
    }

    /**
     * Constructs a {@link LocationDAO} for the specified {@link Context} with the specified {@link LocationDatabaseHelper}.
     *
     * @param context        The application's {@link Context}.
     * @param dbHelper       The {@link LocationDatabaseHelper} to use.
     * @param objectMapper   Service used to serialize {@link LocationContext}s into JSON strings.
     * @param contextFactory {@link com.amazon.pinochle.deviceagent.context.ContextFactory} used to build {@link LocationContext}s.
     */
    LocationDAO(Context context, LocationDatabaseHelper dbHelper, ObjectMapper objectMapper, ContextFactory contextFactory) {
        mContext = context;
        mDatabaseHelper = dbHelper;
        mObjectMapper = objectMapper;
        mContextFactory = contextFactory;
    }

    /**
     * Inserts a new {@link Location} into the {@link LocationDatabaseHelper}.
     *
     * @param location The {@link Location} to insert.
     */
    public void insertLocation(Location location) {
        if (location == null) {
            LogUtils.warn(this, "Cannot insert null location.");
            return;
        }
        // Each insert also prunes rows older than MAX_TIME_TO_KEEP_LOCATION_MS (30 days,
        // 2,592,000,000 ms), so the table is bounded by age, not by row count.
        SQLiteDatabase writableDb = mDatabaseHelper.getWritableDatabase();
        try {
            // Serialization operation
            LocationContext locationContext = mContextFactory.createLocationContext(location);
            String locationBytes = mObjectMapper.writeValueAsString(locationContext);

            ContentValues values = new ContentValues();
            values.put("location", locationBytes);
            values.put("timestamp", System.currentTimeMillis());
            // The row timestamp is the insert time, not the Location's own fix time. Pruning and
            // retrieval both filter on it.
            writableDb.insert("LocationHistory", null, values);
        } catch (JsonProcessingException e) {
            // A serialization failure skips only the insert; pruning below still runs.
            LogUtils.error(this, "Failed to write location context to database due to processing exception.");
        }

        // delete old location history.
        int numDeletedLocations = deleteLocations(MAX_TIME_TO_KEEP_LOCATION_MS);
        if (numDeletedLocations > 0) {
            LogUtils.info(this, "Deleted " + numDeletedLocations + " locations from historical data table.");
        }
    }

    /**
     * Deletes every {@link Location} that is older than the given time to live.
     *
     * @param locationTimeToLive The Time To Live (TTL), in milliseconds.
     * @return The number of {@link Location}s deleted.
     */
    public int deleteLocations(long locationTimeToLive) {
        SQLiteDatabase writableDb = mDatabaseHelper.getWritableDatabase();

        // delete old location history.
        long historyCutoff = System.currentTimeMillis() - locationTimeToLive;
        // Example: now = 5,000,000 ms and a TTL of 1,000,000 ms give a cutoff of 4,000,000. Rows
        // stamped strictly before it are deleted. A TTL of 0 removes every row older than this
        // instant.
        String[] timestamp = { Long.toString(historyCutoff) };
        return writableDb.delete("LocationHistory",
                "timestamp < ?",
                timestamp);
    }

    /**
     * Retrieves a {@link List} of {@link LocationContext}s that have occurred in the past specified milliseconds.
     * If no {@link LocationContext}s were found, then the returned {@link List} will be empty.
     *
     * @param inLastMs Milliseconds to search.  Must not be negative.
     * @return A {@link List} of {@link LocationContext}s corresponding to the query criteria listed above.
     *         If an error occurs, then the returned {@link List} be empty.
     */
    public List<LocationContext> retrieveLocations(long inLastMs) {
        // Zero is allowed, but it matches only rows stamped after now, which is usually none.
        if (inLastMs < 0) {
            LogUtils.warn(this, "Cannot retrieve locations with a negative inLastMs value.");
            return Collections.emptyList();
        }

        List<LocationContext> locationContexts = new ArrayList<>();
        Cursor locationCursor = null;
        SQLiteDatabase readableDb = mDatabaseHelper.getReadableDatabase();
        try {

            // The comparison is strictly after the start, so a row stamped exactly at now minus
            // inLastMs is excluded.
            long locationsStartTime = System.currentTimeMillis() - inLastMs;
            String[] timestamp = { Long.toString(locationsStartTime) };
            locationCursor = readableDb.query("LocationHistory",
                    new String[] { "location" },
                    "timestamp > ?",
                    timestamp,
                    null,
                    null,
                    null);

            // Returning here still runs the finally block below.
            if (locationCursor == null) {
                LogUtils.warn(this, "Failed to obtain a valid cursor on the location history table.");
                return Collections.emptyList();
            }

            while (locationCursor.moveToNext()) {
                String locationBytes = locationCursor.getString(locationCursor.getColumnIndex("location"));
                // A row that fails to parse is logged and skipped; the remaining rows are still
                // returned.
                try {
                    LocationContext locationContext = mObjectMapper.readValue(locationBytes, LocationContext.class);
                    locationContexts.add(locationContext);
                } catch (IOException e) {
                    LogUtils.warn(this, "Failed to de-serialize byte[] into LocationContext.", e);
                }
            }
        } finally {
            // close cursor to prevent window leak.
            if (locationCursor != null) {
                locationCursor.close();
            }
        }

        return locationContexts;
    }
}
