/*
 * Keeps the on-device SQLite schema for cards, feedback and hidden card types, and migrates stored
 * cards when the schema version rises. One shared helper is handed out by getSingletonInstance.
 * onCreate builds all three tables with their indexes. onUpgrade runs each needed step in order:
 * for versions below 11 it drops and rebuilds every table, and for versions below 12 it reads
 * every stored card, deletes all card rows, converts and re-parses each card, and inserts it
 * again. cardToContentValues is the one place that turns a Card into a row, and it is
 * package-visible for other code here.
 */
package com.amazon.pinochle.deviceagent.card;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Pair;

import com.amazon.device.context.ExtTypesHelper;
import com.amazon.device.context.ProcessingException;
import com.amazon.device.context.card.Card;
import com.amazon.pinochle.deviceagent.cloud.JsonTypesConverter;
import com.amazon.pinochle.deviceagent.utils.LogUtils;

/**
 * Cards database helper
 *
 * Stores each card as a single JSON object
 */
class CardsDatabaseHelper extends SQLiteOpenHelper {
    private static final String DB_NAME = "PinochleDB";

    /**
     * Raising this makes SQLiteOpenHelper call onUpgrade with the stored version as oldVersion, so
     * each new migration step needs its own oldVersion check there.
     */
    private static final int DB_VERSION = 12;

    /**
     * Each row stores the whole card as JSON in the card column; the other columns copy fields out
     * of it so rows can be looked up, ordered and expired without parsing the JSON.
     */
    private static final String CREATE_CARDS_TABLE = "CREATE TABLE IF NOT EXISTS " + Tables.Cards +
            "(" +
                CardsColumns.ID + " INTEGER PRIMARY KEY AUTOINCREMENT, " +
                CardsColumns.PRODUCER_ID + " TEXT NOT NULL, " +
                CardsColumns.CARD_TYPE + " TEXT NOT NULL, " +
                CardsColumns.CARD_ID + " TEXT NOT NULL, " +
                CardsColumns.INSTANCE_ID + " TEXT DEFAULT NULL, " +
                CardsColumns.REQUEST_ID +  " TEXT NOT NULL, " +
                CardsColumns.SOURCE + " TEXT DEFAULT NULL," +
                CardsColumns.PRIORITY + " INTEGER, " +
                CardsColumns.EXPIRES + " INTEGER DEFAULT 0, " +
                CardsColumns.CREATED + " INTEGER DEFAULT 0, " +
                CardsColumns.CARD_DATA + " BLOB NOT NULL" +
            ")";

    /**
     * At most one row per producer, type, card id and instance id. SQLite treats NULLs as distinct
     * in unique indexes, so rows whose instance_id is NULL never collide with each other here.
     */
    private static final String CREATE_UNIQUE_CARD_INSTANCE_IDENTIFIER_INDEX = "CREATE " +
            "UNIQUE INDEX IF NOT EXISTS UniqueCardInstanceIdentifier ON " + Tables.Cards +
            "(" +
                CardsColumns.PRODUCER_ID + ", " +
                CardsColumns.CARD_TYPE + ", " +
                CardsColumns.CARD_ID + ", " +
                CardsColumns.INSTANCE_ID +
            ")";

    /**
     * Matches an ordering of ascending priority, with newer cards first within the same priority.
     */
    private static final String CREATE_SORT_ORDER_INDEX = "CREATE " +
            "INDEX IF NOT EXISTS CardSortOrderIndex ON " + Tables.Cards +
            "(" +
                CardsColumns.PRIORITY + " ASC, " +
                CardsColumns.CREATED + " DESC" +
            ")";

    private static final String CREATE_FEEDBACK_TABLE = "CREATE TABLE IF NOT EXISTS " + Tables.Feedback +
            "(" +
                FeedbackColumns.ID + " INTEGER PRIMARY KEY AUTOINCREMENT, " +
                FeedbackColumns.PRODUCER_ID + " TEXT NOT NULL, " +
                FeedbackColumns.CARD_TYPE + " TEXT NOT NULL, " +
                FeedbackColumns.CARD_ID + " TEXT NOT NULL, " +
                FeedbackColumns.INSTANCE_ID + " TEXT, " +
                FeedbackColumns.REQUEST_ID +  " TEXT NOT NULL, " +
                FeedbackColumns.TIMESTAMP + " LONG NOT NULL" +
            ")";

    /**
     * Instance id is left out of this index, so there is at most one feedback row per producer,
     * type and card id across all instances.
     */
    private static final String CREATE_UNIQUE_FEEDBACK_IDENTIFIER_INDEX = "CREATE " +
            "UNIQUE INDEX IF NOT EXISTS UniqueFeedbackIdentitifier ON " + Tables.Feedback +
            "(" +
                FeedbackColumns.PRODUCER_ID + ", " +
                FeedbackColumns.CARD_TYPE + ", " +
                FeedbackColumns.CARD_ID +
            ")";

    /**
     * The composite primary key stores each producer and card type pair once.
     */
    private static final String CREATE_HIDDEN_TABLE = "CREATE TABLE IF NOT EXISTS " + Tables.Hidden +
            "(" +
                HideColumns.PRODUCER_ID + " TEXT NOT NULL, " +
                HideColumns.CARD_TYPE + " TEXT NOT NULL, " +
                "PRIMARY KEY (" + HideColumns.PRODUCER_ID + ", " + HideColumns.CARD_TYPE + ")" +
            ")";

    // Marks a card that has no explicit create time
    public static final long NO_CREATE_TIME = -1;
    /**
     * Only read and written inside the synchronized getSingletonInstance, so concurrent first
     * calls create a single helper.
     */
    private static CardsDatabaseHelper sInstance;

    /**
     * Get the singleton instance of CardsDatabaseHelper
     *
     * @throws IllegalArgumentException when no instance exists yet and context is null
     */
    public static synchronized CardsDatabaseHelper getSingletonInstance(final Context context)
            throws IllegalArgumentException{
        // A context is needed only for the first call; once the instance exists, later calls may
        // pass null and still get it.
        if (sInstance == null && context == null) {
            throw new IllegalArgumentException("Cannot initialize CardsDatabaseHelper with" +
                    " null context.");
        }

        if (sInstance == null) {
            sInstance = new CardsDatabaseHelper(context);
        }
        return sInstance;
    }

    /**
     * Instead of calling this directly, use getSingletonInstance to ensure only a single instance
     * of the DatabaseHelper exists.
     *
     * @param context The context
     */
    CardsDatabaseHelper(final Context context) {
        // The application context is used because the helper is held in a static field, so it does
        // not keep a shorter-lived context alive.
        super(context.getApplicationContext(), DB_NAME, null, DB_VERSION);
    }

    @Override
    public void onCreate(final SQLiteDatabase db) {
        createCardsTable(db);
        createFeedbackTable(db);
        createHiddenCardsTable(db);
    }

    @Override
    public void onUpgrade(final SQLiteDatabase db, final int oldVersion, final int newVersion) {
        // Steps are cumulative. For example, from version 10 both steps run: upgradeToEleven
        // empties every table, so upgradeToTwelve then finds no cards to convert. From version 11,
        // only the twelve step runs.
        if (newVersion > oldVersion) {
            if (oldVersion < 11) {
                upgradeToEleven(db);
            }
            if (oldVersion < 12) {
                upgradeToTwelve(db, new JsonTypesConverter(null), new ExtTypesHelper());
            }
        }
    }

    /**
     * Dropping all three tables discards every stored card, feedback entry and hidden card type.
     */
    private void upgradeToEleven(final SQLiteDatabase db) {
        // Drop and recreate the entire database.
        dropAndRecreateCardsTable(db);
        dropAndRecreateFeedbackTable(db);
        dropAndRecreateHiddenCardsTable(db);
    }

    /*
        Convenience method to create the Cards table
     */
    private void createCardsTable(final SQLiteDatabase db) {
        db.execSQL(CREATE_CARDS_TABLE);
        db.execSQL(CREATE_UNIQUE_CARD_INSTANCE_IDENTIFIER_INDEX);
        db.execSQL(CREATE_SORT_ORDER_INDEX);
    }

    private void dropAndRecreateCardsTable(final SQLiteDatabase db) {
        final String DROP_CARDS_TABLE = "DROP TABLE IF EXISTS " + Tables.Cards;
        db.execSQL(DROP_CARDS_TABLE);
        createCardsTable(db);
    }

    /*
        Convenience method to create the Feedback table
     */
    private void createFeedbackTable(final SQLiteDatabase db) {
        db.execSQL(CREATE_FEEDBACK_TABLE);
        db.execSQL(CREATE_UNIQUE_FEEDBACK_IDENTIFIER_INDEX);
    }

    private void dropAndRecreateFeedbackTable(final SQLiteDatabase db) {
        final String DROP_FEEDBACK_TABLE = "DROP TABLE IF EXISTS " + Tables.Feedback;
        db.execSQL(DROP_FEEDBACK_TABLE);
        createFeedbackTable(db);
    }

    /*
        Convenience method to create the hidden cards table
     */
    private void createHiddenCardsTable(final SQLiteDatabase db) {
        db.execSQL(CREATE_HIDDEN_TABLE);
    }

    private void dropAndRecreateHiddenCardsTable(final SQLiteDatabase db) {
        final String DROP_HIDDEN_TABLE = "DROP TABLE IF EXISTS " + Tables.Hidden;
        db.execSQL(DROP_HIDDEN_TABLE);
        createHiddenCardsTable(db);
    }

    private void upgradeToTwelve(final SQLiteDatabase db,
                                 final JsonTypesConverter jsonTypesConverter,
                                 final ExtTypesHelper extTypesHelper) {
        // Read the List of Cards from db as serialized JSON
        final Pair<String, CardMetadata>[] cardList = readCards(db);
        // Remove all Cards from the db
        db.delete(Tables.Cards, null, null);

        // All rows were already deleted, so any card that fails to parse after conversion is
        // logged and skipped, and it is lost for good.
        for (final Pair<String, CardMetadata> cardEntry : cardList) {
            final String cardJson = cardEntry.first;
            final String convertedCardJson = jsonTypesConverter.convertServerToDevice(cardJson);
            final Card card;
            try {
                card = extTypesHelper.readCard(convertedCardJson);
            } catch (final ProcessingException pe) {
                LogUtils.error(this, "Error reading card from converted Json", pe);
                continue;
            }

            // Created time and source are taken from the old row so that ordering and source
            // survive the migration; the other columns are rebuilt from the newly parsed card.
            final long created = cardEntry.second.getCreated();
            final CardsDAO.Source source;
            if (cardEntry.second.getSource() != null) {
                source = CardsDAO.Source.getSource(cardEntry.second.getSource());
            } else {
                source = null;
            }

            final ContentValues contentValues =
                    cardToContentValues(card, source, created, extTypesHelper);
            // Add all Cards in the List to the db
            db.insert(Tables.Cards, null, contentValues);
        }
    }

    /**
     * Passes no source, so the row gets no source key: an insert leaves the column at its default
     * NULL.
     */
    ContentValues cardToContentValues(final Card card,
                                      final long createdTime,
                                      final ExtTypesHelper extTypesHelper) {
        return cardToContentValues(card, null, createdTime, extTypesHelper);
    }

    /**
     * Set the Card updateArgs to be written to the database. If createdTime is NO_CREATE_TIME,
     * the current time is used for the created column.
     *
     * @param card The Card to be broken out for storage
     * @param source The source of the card
     * @param createdTime Set the created column of the database to this value
     * @param extTypesHelper used for card serialization
     * @return ContentValues reference to the updateArgs to be stored, or null if there were problems
     *          creating updateArgs (which will have been logged).
     */
    ContentValues cardToContentValues(final Card card,
                                      final CardsDAO.Source source,
                                      final long createdTime,
                                      final ExtTypesHelper extTypesHelper) {
        // Stays null unless serialization succeeds with a non-null string, which tells callers
        // that nothing should be written.
        ContentValues updateArgs = null;
        final String cardJSON;
        try {
            cardJSON = extTypesHelper.writeCardAsString(card);
            if (cardJSON == null) {
                LogUtils.warn(this, "Cannot update card with null bytes. Taking no action.");
            } else {
                updateArgs = new ContentValues();
                updateArgs.put(CardsColumns.PRODUCER_ID, card.getProducer());
                updateArgs.put(CardsColumns.CARD_TYPE, card.getType());
                updateArgs.put(CardsColumns.CARD_ID, card.getCardId());
                updateArgs.put(CardsColumns.INSTANCE_ID, card.getInstanceId());
                updateArgs.put(CardsColumns.REQUEST_ID, card.getRequestId());
                // The card must carry an expiry; its epoch milliseconds go into the expires column
                // that the table defaults to 0.
                updateArgs.put(CardsColumns.EXPIRES, card.getExpiry().getTime());
                final long created;
                // Only the exact value NO_CREATE_TIME (-1) is replaced by the current time; any
                // other value, including 0, is stored as given.
                if (createdTime == NO_CREATE_TIME) {
                    created = System.currentTimeMillis();
                } else {
                    created = createdTime;
                }
                updateArgs.put(CardsColumns.CREATED, created);
                updateArgs.put(CardsColumns.CARD_DATA, cardJSON);
                // Priority 2 is used when the card has no options
                updateArgs.put(CardsColumns.PRIORITY,
                        card.getOptions() != null ? card.getOptions().getPriority() : 2);
                // With no source key, an update leaves the stored source unchanged, and an insert
                // leaves it NULL.
                if (source != null) {
                    updateArgs.put(CardsColumns.SOURCE, source.toString());
                }
            }
        } catch (final ProcessingException e) {
           // Serialization failures are logged, and the method returns the null value it started
           // with.
           LogUtils.error(this, e.getMessage());
        }

        return updateArgs;
    }

    // Needed this method to unpack all cards from db when upgrading to 12
    synchronized Pair<String, CardMetadata>[] readCards(final SQLiteDatabase db) {
        Cursor cardCursor = null;
        Pair<String, CardMetadata>[] cardList = null;

        // No selection is given, so every card row is read, but only its JSON, created time and
        // source columns.
        try {
            cardCursor = db.query(Tables.Cards,
                    new String[]{
                            CardsColumns.CARD_DATA,
                            CardsColumns.CREATED,
                            CardsColumns.SOURCE},
                    null, // All cards.
                    null,
                    null, null, null);

            if (cardCursor == null) {
                LogUtils.warn(this, "Failed to generate a valid cursor on the cards database.");
                // With no cursor, readCards returns null rather than an empty array.
                return null;
            }

            // The array is sized from the row count, and the loop below fills one slot per row in
            // cursor order, so each slot is filled once every row has been read.
            cardList = new Pair[cardCursor.getCount()];
            int index = 0;
            while (cardCursor.moveToNext()) {
                final String cardJSON =
                        cardCursor.getString(cardCursor.getColumnIndex(CardsColumns.CARD_DATA));
                final Long createdTime =
                        cardCursor.getLong(cardCursor.getColumnIndex(CardsColumns.CREATED));
                final String source = cardCursor.getString(
                        cardCursor.getColumnIndex(CardsColumns.SOURCE));
                CardMetadata cardMetadata = new CardMetadata.Builder()
                        .withSource(source)
                        .withCreated(createdTime)
                        .build();
                cardList[index] = new Pair<>(cardJSON, cardMetadata);
                index++;
            }

        } finally {
            // Runs on both the normal and the exception path, so the cursor is closed even if
            // reading a row throws.
            if (cardCursor != null) {
                cardCursor.close();
            }
        }

        return cardList;
    }

    /**
     * Shared by the three column classes through inheritance; the hidden table uses only
     * PRODUCER_ID and CARD_TYPE from it.
     */
    private static class Columns {
        public static final String ID = "_id";
        public static final String PRODUCER_ID = "producer_id";
        public static final String CARD_TYPE = "card_type";
        public static final String CARD_ID = "card_id";
        public static final String INSTANCE_ID = "instance_id";
        public static final String REQUEST_ID = "request_id";
    }

    public static class CardsColumns extends Columns {
        /**
         * The JSON column is named "card", not after the constant.
         */
        public static final String CARD_DATA =  "card";
        public static final String SOURCE = "source";
        public static final String PRIORITY = "priority";
        public static final String EXPIRES = "expires";
        public static final String CREATED = "created";
    }

    public static class FeedbackColumns extends Columns {
        public static final String TIMESTAMP =  "timestamp";
    }

    public static class HideColumns extends Columns {

    }

    /**
     * Table names used by the create, drop, query and insert statements in this helper.
     */
    public static class Tables {
        public static final String Cards = "Cards";
        public static final String Feedback = "Feedback";
        public static final String Hidden = "Hidden";
    }
}
