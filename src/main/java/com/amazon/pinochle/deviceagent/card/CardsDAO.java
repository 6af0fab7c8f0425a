package com.amazon.pinochle.deviceagent.card;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;

import com.amazon.device.context.ExtTypesHelper;
import com.amazon.device.context.ProcessingException;
import com.amazon.device.context.card.Card;
import com.amazon.pinochle.deviceagent.diagnostic.DiagnosticRow;
import com.amazon.pinochle.deviceagent.diagnostic.DiagnosticTable;
import com.amazon.pinochle.deviceagent.utils.LogUtils;
import com.amazon.pinochle.model.common.HiddenCardInfo;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.TimeUnit;

/**
 * Data access object class responsible for managing the processes that interact with any of the Cards
 * tables.
 */
public class CardsDAO {

    /**
     * Created lazily by getSingletonInstance under the class monitor, so every caller shares one
     * DAO and one in-memory cache.
     */
    private static CardsDAO sInstance;

    /**
     * Sources for the cards in the Cards table.
     */
    public enum Source {
        /** Card originated in the cloud, or pinochle. */
        SERVER("CLOUD");

        private final String mCardOrigin;
        Source(String cardOrigin) {
            this.mCardOrigin = cardOrigin;
        }

        /**
         * {@inheritDoc}
         */
        @Override
        public String toString() {
            return mCardOrigin;
        }

        /**
         * Matches on the origin string ("CLOUD"), not the constant name, so getSource("SERVER")
         * returns null. Any unknown or null input also yields null.
         */
        public static Source getSource(String cardType) {
            Source returnSource = null;
            for(Source source : Source.values()) {
                if(source.mCardOrigin.equals(cardType)) {
                    returnSource = source;
                    break;
                }
            }
            return returnSource;
        }
    }

    private static final String CARD_SINGLE_INSTANCE_WHERE =
            "producer_id = ? AND card_type = ? AND card_id = ? AND instance_id = ?";

    private static final String CARD_ALL_INSTANCES_WHERE = "producer_id = ? AND card_type = ? AND card_id = ?";

    /**
     * Lower priority values come first, and within one priority the newest created time comes
     * first. For example, (1, created 200) sorts before (1, created 100), and both sort before (2,
     * created 300).
     */
    private static final String ORDER_BY_PRIORITY_CREATED = "priority ASC,created DESC";

    private static final ExtTypesHelper EXT_TYPES_HELPER = new ExtTypesHelper();

    /**
     * Amount of time to keep a feedback record cached.
     */
    private static final long MAX_TIME_TO_KEEP_FEEDBACK_MS = TimeUnit.MILLISECONDS.convert(64L, TimeUnit.DAYS);

    private final Context mContext;
    private final CardsDatabaseHelper mDbHelper;

    /**
     * Guards the Hidden table. hideCard takes it while already holding this object's monitor. Code
     * holding this lock must never then wait for the monitor, or the two orders can deadlock.
     */
    private final Object mHiddenCardsTableLock;

    /**
     * Remembers the first created time seen per producer, type and card id. Cards keep their place
     * in the created ordering when they are updated or re-inserted.
     */
    private final CardSortTimeCache mSortTimeCache;

    /**
     * In memory mapping from request id to originating source for fast retrieval purposes.
     */
    private final Map<String, String> mRequestIdToSource;

    /**
     * Constructor, responsible for initializing any members.
     * @param context the Android context.
     */
    CardsDAO(Context context, CardsDatabaseHelper dbHelper) {
        mContext = context;
        mDbHelper = dbHelper;
        mHiddenCardsTableLock = new Object();
        mSortTimeCache = new CardSortTimeCache();
        mRequestIdToSource = new HashMap<String, String>();
    }

    /**
     * Returns the singleton instance of the {@link CardsDAO} class.
     * @param context an android context.
     * @return the CardsDAO singleton instance.
     */
    public synchronized static CardsDAO getSingletonInstance(Context context) {
        // A context is needed only for the first call. Later calls may pass null and still get the
        // existing instance.
        if (sInstance == null && context == null) {
            throw new IllegalArgumentException("Cannot initialize CardsDAO with null context.");
        }
        if (sInstance == null) {
            // The application context is kept rather than the caller's context, so the singleton
            // does not hold on to a shorter-lived context.
            sInstance = new CardsDAO(context.getApplicationContext(), CardsDatabaseHelper.getSingletonInstance(context));
        }
        return sInstance;
    }

    /**
     * Adds all the uniquely identified cards in the "cards" array to the {@link com.amazon.pinochle.deviceagent.card.CardsDatabaseHelper}.
     * @param cards the card contents to be added.
     */
    public synchronized void addCards(Card... cards) {
        if (cards == null || cards.length == 0) {
            LogUtils.warn(this, "Cannot add null or empty-length array of cards.");
            return;
        }

        // All updates and inserts share one transaction. Either the whole batch is committed or
        // none of it is.
        final SQLiteDatabase db = mDbHelper.getWritableDatabase();
        try {

            db.beginTransaction();

            for (Card card : cards) {

                // Always attempt to update first, only insert if update does nothing.
                if (!updateCard(db, card)) {
                    // The update matches producer, type, card id and instance id. A card whose
                    // four-part key is already stored replaces that row. Any other card becomes a
                    // new row.
                    insertCard(db, null, card);
                }
            }
            // Nothing is committed until endTransaction in the finally block. The logging below
            // still runs inside the open transaction.
            db.setTransactionSuccessful();

            for (Card cur : cards) {
                final String id = cur == null ? "null" : cur.getProducer();
                // NO_CREATE_TIME is used only to render the card for the log line. Nothing built here is
                // written to the database.
                final ContentValues cv =
                        mDbHelper.cardToContentValues(cur, CardsDatabaseHelper.NO_CREATE_TIME, EXT_TYPES_HELPER);
                if (cv != null) {
                    LogUtils.debug(this, "ADD:" + id + ":" + cv.getAsString("card"));
                } else {
                    LogUtils.debug(this, "ADD:" + id + ", with null card content values");
                }
            }
        } finally {
            db.endTransaction();
        }
    }

    /**
     * Delete cards matching the given producerId, cardType (optional), and cardId (optional).
     * These values can be null, implying that the identifier is not to be included in matching criteria.
     *
     * @param producerId the producer info.
     * @param cardType the type we are targeting, null implies all types.
     * @param cardId optional identifier for the card.
     */
    public synchronized void deleteCards(String producerId, String cardType, String cardId) {

        // producerId is the only mandatory key. Without it the delete would have no anchor and
        // could match every producer.
        if (producerId == null) {
            LogUtils.warn(this, "attempt to delete cards with null sourceId ignored");
            return;
        }

        final SQLiteDatabase db = mDbHelper.getWritableDatabase();

        try {
            db.beginTransaction();
            deleteCardsInternal(db, producerId, cardType, cardId);
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
    }

    /**
     * Internal method to delete cards from the database. All inputs must be sanitized by callers.
     *
     * @param db the database to use.
     * @param producerId identifier for the producer that created the card. Usually the producers
     *                   full package name.
     * @param cardType the type of the card being targeted.
     * @param cardId optional field uniquely identifying a card that shares its sourceId with other cards.
     */
    private void deleteCardsInternal(SQLiteDatabase db, String producerId, String cardType, String cardId) {
        // A null cardType or cardId drops that column from the match. For example, ("p", null,
        // "7") deletes every type of card "7" from producer "p". ("p", null, null) deletes all of
        // that producer's cards.
        StringBuilder where = new StringBuilder(
                "producer_id = ?"
        );

        if (cardType == null && cardId == null) {
            db.delete(
                    "Cards",
                    where.toString(),
                    new String[] { producerId }
            );
        } else if (cardType != null && cardId == null) {
            where.append(" AND card_type = ?");
            db.delete(
                    "Cards",
                    where.toString(),
                    new String[] { producerId, cardType }
            );
        } else if (cardType == null && cardId != null) {
            where.append(" AND card_id = ?");
            db.delete(
                    "Cards",
                    where.toString(),
                    new String[]{producerId, cardId}
            );
        } else {
            where.append(" AND card_type = ?");
            where.append(" AND card_id = ?");
            db.delete(
                    "Cards",
                    where.toString(),
                    new String[]{producerId, cardType, cardId}
            );
        }
    }

    /**
     * Internal method to delete cards from the Cards table by origin.
     *
     * @param db the database to use.
     * @param origin the origin to delete cards by.
     */
    private void deleteCardsInternal(SQLiteDatabase db, CardsDAO.Source origin) {
        // Deletes every card whose source column equals the origin string. origin must not be
        // null, since its toString() builds the argument.
        final StringBuilder where = new StringBuilder(
                "source = ?"
        );
        final String[] whereArgs = {
                origin.toString()
        };

        db.delete("Cards", where.toString(), whereArgs);
    }

    /**
     * Method used to delete all the customer specific cards.
     * NOTE: All cards having the customerId .(dot) are considered to be system cards
     * and should not be deleted
     */
    public synchronized void deleteCustomerSpecificCards() {
        final SQLiteDatabase db = mDbHelper.getWritableDatabase();
        final ExtTypesHelper extTypesHelper = new ExtTypesHelper();

        try {
            db.beginTransaction();
            // readCards is synchronized on this same object, so the nested call re-enters the
            // monitor held by this method.
            final String[] cards = readCards();

            for (String cardJson : cards) {
                try {
                    final Card card = extTypesHelper.readCard(cardJson);
                    // Cards whose customer id is "." are treated as system cards and left in
                    // place. All others are removed across every instance of their producer, type
                    // and card id.
                    if (!card.getCustomerId().equals(".")) {
                        final String[] whereArgs = {
                                card.getProducer(), card.getType(), card.getCardId()
                        };
                        db.delete("Cards", CARD_ALL_INSTANCES_WHERE, whereArgs);
                    }
                } catch (ProcessingException pe) {
                    // A card that fails to parse is logged and skipped. The remaining deletions
                    // still commit.
                    LogUtils.error(this, pe.getMessage());
                }
            }
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
    }

    /**
     * Attempts to hide a card by producer and type.
     * Also deletes all other cards of a given type.
     * @param producer the producer.
     * @param type the type.
     * @return true if the operation succeeded, false otherwise.
     */
    public synchronized boolean hideCard(String producer, String type) {

        boolean flag = false;

        // Both parts are required. A null type would otherwise widen the delete below to every
        // type from the producer.
        if (producer == null || type == null) {
            LogUtils.warn(this, "Cannot hide null (producer, type) combination.");
            return flag;
        }

        final SQLiteDatabase db = mDbHelper.getWritableDatabase();

        try {
            db.beginTransaction();

            // Delete all other cards of that card's types.
            deleteCardsInternal(db, producer, type, null);

            synchronized (mHiddenCardsTableLock) {
                // Avoid duplicate entries by checking if the producer and type passed in are already hidden.
                if (isCardHidden(producer, type)) {
                    LogUtils.debug(this, "(" + producer + ", " + type + ") combination is already hidden. " +
                            "Taking no action.");

                    db.setTransactionSuccessful();
                    // Returning here still runs the finally block, which ends and commits the
                    // transaction.
                    return false;
                }

                final ContentValues hiddenCard = new ContentValues();
                hiddenCard.put("producer_id", producer);
                hiddenCard.put("card_type", type);

                final long result = db.insert("Hidden", null,
                        hiddenCard);
                db.setTransactionSuccessful();

                // SQLiteDatabase.insert returns -1 on failure, so true means a Hidden row was
                // written.
                flag = result != -1;
            }
        } finally {
            db.endTransaction();
        }

        return flag;
    }

    /**
     * Attempts to unhide a card by producer and type.
     * Does *not* restore any of the cards that were deleted. That remains the responsibility of the
     * card producer.
     * @param producer the producer of a card which was previously hidden.
     * @param type the type of a card which was previously hidden.
     * @return true if the operation succeeded, false otherwise.
     */
    public boolean unhideCard(String producer, String type) {

        if (producer == null || type == null) {
            LogUtils.warn(this, "Cannot unhide null (producer, type) combination.");
            return false;
        }

        else {

            // Only the Hidden-table lock is taken, not this object's monitor. Unhiding can run
            // alongside card operations. Cards deleted by hideCard are not brought back.
            synchronized (mHiddenCardsTableLock) {
                final SQLiteDatabase db = mDbHelper.getWritableDatabase();
                final int deleted = db.delete("Hidden",
                        "producer_id = ? and card_type = ?",
                        new String[]{producer, type});

                // True only when at least one matching row existed. Unhiding a pair that is not
                // hidden returns false.
                return deleted > 0;
            }
        }
    }

    /**
     * Returns true if a given (producer, type) combination is already hidden, false otherwise.
     * @param producer the producer specified by the caller. Must be sanitized before getting here.
     * @param type the card type specified by the caller. Must be sanitized before getting here.
     * @return true if the (producer, type) combination is already hidden, false otherwise.
     */
    public boolean isCardHidden(String producer, String type) {
        synchronized (mHiddenCardsTableLock) {
            final SQLiteDatabase db = mDbHelper.getReadableDatabase();
            Cursor hiddenCardsCursor = null;
            try {
                hiddenCardsCursor = db.query(
                        "Hidden",
                        new String[]{ "producer_id", "card_type"},
                        "producer_id = ? and card_type = ?",
                        new String[]{producer, type},
                        null,
                        null,
                        null
                );
                // A null cursor counts as not hidden. The method returns true only after the
                // cursor showed at least one matching row.
                if (hiddenCardsCursor == null || hiddenCardsCursor.getCount() <= 0) {
                    return false;
                }
            } finally {
                if (hiddenCardsCursor != null) {
                    hiddenCardsCursor.close();
                }
            }
        }
        return true;
    }

    /**
     * Replaces the hidden cards list with the given hidden cards.
     * @param hiddenCardsList the new hidden cards list.
     * @return the hidden cards list before the replacement.
     */
    public List<HiddenCardInfo> setHiddenCardsList(List<HiddenCardInfo> hiddenCardsList) {
        List<HiddenCardInfo> prevHiddenCards;
        synchronized (mHiddenCardsTableLock) {

            final SQLiteDatabase db = mDbHelper.getWritableDatabase();

            try {
                db.beginTransaction();

                // The current list is read before the wipe so it can be returned to the caller.
                // The re-entrant lock lets getHiddenCards run inside this block. This value is
                // null if that read failed to get a cursor.
                prevHiddenCards = getHiddenCards();
                // Deleting then inserting inside one transaction replaces the table atomically. If
                // the loop throws, for example on a null list, the transaction is not marked
                // successful, so the previous rows are rolled back. An empty list leaves the table
                // empty. Entries are inserted as given, without a duplicate check.
                db.delete("Hidden", null, null);
                for (HiddenCardInfo card : hiddenCardsList) {
                    final ContentValues hiddenCard = new ContentValues();
                    hiddenCard.put("producer_id", card.getCardProducer());
                    hiddenCard.put("card_type", card.getCardType());
                    db.insert("Hidden", null, hiddenCard);
                }
                db.setTransactionSuccessful();
            } finally {
                db.endTransaction();
            }

        }
        return prevHiddenCards;
    }

    /**
     * Returns a unique identifier for each card that has been dismissed.
     * @return a set of unique identifiers for each dismissed card.
     */
    public synchronized Set<String> getDismissedCardsIdentifiers() {

        final Set<String> ret = new HashSet<String>();
        final SQLiteDatabase db = mDbHelper.getReadableDatabase();

        final String[] columnsToQuery = new String[]{
                "producer_id",
                "card_type",
                "card_id"
        };

        Cursor cursor = null;
        try {
            cursor = db.query("Feedback",
                    columnsToQuery,
                    null,
                    null,
                    null,
                    null,
                    null);

            // A null cursor yields null rather than an empty set, so callers must handle both.
            if (cursor == null) {
                LogUtils.warn(this, "Retrieved null cursor in method getDismissedCardsIdentifiers()");
                return null;
            }

            while (cursor.moveToNext()) {
                final String producerId = cursor
                        .getString(cursor.getColumnIndex("producer_id"));
                final String cardType = cursor
                        .getString(cursor.getColumnIndex("card_type"));
                final String cardID = cursor
                        .getString(cursor.getColumnIndex("card_id"));

                // Keys built here must match getDismissedCardIdentifier exactly for callers' set
                // lookups to work.
                ret.add(getDismissedCardIdentifier(producerId, cardType, cardID));
            }
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }

        return ret;
    }

    public String getDismissedCardIdentifier(String producerId, String cardType, String cardID) {
        // For example, producer "p", type "t" and card id "7" give "p/t/7". A null part is
        // rendered as the text "null".
        return producerId + "/" + cardType + "/" + cardID;
    }

    /**
     * Returns a HiddenCardInfo object which represents what is in the hidden table.
     * @return List of HiddenCardInfo objects representing the hidden cards.
     */
    public List<HiddenCardInfo> getHiddenCards() {
        final List<HiddenCardInfo> hiddenCardInfos = new ArrayList<HiddenCardInfo>();
        synchronized (mHiddenCardsTableLock) {
            final SQLiteDatabase db = mDbHelper.getReadableDatabase();
            Cursor hiddenCardsCursor = null;
            try {
                hiddenCardsCursor = db.query("Hidden",
                        new String[]{ "producer_id", "card_type"},
                        null, // Select All (producer, type) pairs. WHERE clause unnecessary.
                        null, // WHERE args unnecessary since no WHERE clause.
                        null,
                        null,
                        null
                );

                if (hiddenCardsCursor == null) {
                    LogUtils.warn(this, "Retrieved null cursor while querying for all hidden cards.");
                    // A failed query returns null here, while an empty table returns an empty
                    // list.
                    return null;
                }

                while (hiddenCardsCursor.moveToNext()) {
                    final String source = hiddenCardsCursor.getString(hiddenCardsCursor.getColumnIndex("producer_id"));
                    final String type = hiddenCardsCursor.getString(hiddenCardsCursor.getColumnIndex("card_type"));
                    final HiddenCardInfo hiddenCardInfo = new HiddenCardInfo();
                    hiddenCardInfo.setCardProducer(source);
                    hiddenCardInfo.setCardType(type);
                    hiddenCardInfos.add(hiddenCardInfo);
                }

            } finally {
                if (hiddenCardsCursor != null) {
                    hiddenCardsCursor.close();
                }
            }
        }

        return hiddenCardInfos;
    }

    /**
     * Adds some user dismissal feedback to the feedback data table.
     * @param cards the cards being targeted by this feedback.
     */
    public synchronized void dismissCards(Card... cards) {

        // A null element inside a non-empty array throws while the transaction is open. It is then
        // rolled back and nothing is dismissed.
        if (cards == null || cards.length == 0) {
            LogUtils.warn(this, "Cannot delete null or empty-length array of card instance ids.");
            return;
        }

        final SQLiteDatabase db = mDbHelper.getWritableDatabase();

        try {
            db.beginTransaction();

            for (Card card : cards) {
                final String[] whereArgs = {
                        card.getProducer(), card.getType(), card.getCardId()
                };
                // Removes every instance of the card. The instance id is not part of this match,
                // although it is recorded in the feedback row.
                db.delete("Cards", CardsDAO.CARD_ALL_INSTANCES_WHERE, whereArgs);

                // With CONFLICT_IGNORE, a row that collides with an existing one under the table's
                // constraints is dropped. The earlier feedback row and its timestamp are kept, and
                // no exception is raised.
                db.insertWithOnConflict("Feedback",
                        null,
                        cardToDismissContentValues(card),
                        SQLiteDatabase.CONFLICT_IGNORE);
            }
            db.setTransactionSuccessful();

            for (Card card : cards) {
                LogUtils.debug(this, "DISMISS:("
                        + card.getProducer() + ", " + card.getType() + ", " + card.getCardId() + ", " + card.getInstanceId()
                        + ")");
            }
        } finally {
            db.endTransaction();
        }
        // Evict expired feedback once dismissal operations have completed.
        final int deletedExpiredFeedback = deleteExpiredFeedback(MAX_TIME_TO_KEEP_FEEDBACK_MS);
        if (deletedExpiredFeedback > 0) {
            LogUtils.info(this, "Deleted " + deletedExpiredFeedback + " feedback records from Feedback data table.");
        }
    }

    /**
     * This method evicts any entries older than a certain age from the Feedback data table.
     * @param maxTimeToKeepFeedbackMs The age of the feedback past which we need to evict it.
     * @return The number of feedback records deleted.
     */
    private int deleteExpiredFeedback(long maxTimeToKeepFeedbackMs) {
        int deleted = 0;

        final SQLiteDatabase db = mDbHelper.getWritableDatabase();
        try {
            // Delete feedback rows from the feedback table that are older than 'maxTimeToKeepFeedback'
            final String whereClause = "timestamp < ?";
            // The cutoff is now minus the retention period. For example, now = 6,000,000,000 gives
            // a cutoff of 470,400,000. Only rows strictly older than that are removed.
            final String[] whereArgs = new String[]{Long.toString(System.currentTimeMillis() - maxTimeToKeepFeedbackMs)};
            deleted = db.delete("Feedback", whereClause, whereArgs);
        } catch (SQLiteException sqlException) {
            LogUtils.error(this, "Failed to delete entry from Table Feedback", sqlException);
        }
        return deleted;
    }

    /**
     * Replaces all the cards with matching "source" with the set of given cards.
     * In other words, first delete all cards with a matching "source", then
     * insert all given cards.
     * @param source the source being targeted. Cannot be null.
     * @param cards the cards to insert in the cards table.
     */
    public synchronized void replaceAllCards(Source source, Card... cards) {
        final SQLiteDatabase db = mDbHelper.getWritableDatabase();

        try {
            db.beginTransaction();

            // source must not be null here, because deleteCardsInternal calls toString() on it.
            deleteCardsInternal(db, source);

            // Also clear the requestId to source type mapping so that we produce the mapping for the
            // new cards that are about to be inserted.
            mRequestIdToSource.clear();

            // Don't insert cards if none were passed to define the set we're to keep after deletion.
            if (cards == null || cards.length == 0) {
                // An empty or null card list still commits the deletion, so the source ends up
                // with no cards.
                db.setTransactionSuccessful();
                return;
            }

            for (Card card : cards) {
                insertCard(db, source, card);

                // If we're performing a replace operation targeting all cards with a given source,
                // also refresh the mapping from requestId to source.
                final boolean sourceExists = source != null;
                final boolean cardExists = card != null;
                // Only cards with a non-null request id are mapped. Cards without one can be
                // looked up again only after readCards.
                final boolean requestIdExists = sourceExists && cardExists && (card.getRequestId() != null);

                if (requestIdExists) {
                    mRequestIdToSource.put(card.getRequestId(), source.toString());
                }
            }

            db.setTransactionSuccessful();

            for (Card card : cards) {
                final ContentValues values = mDbHelper.cardToContentValues(card,
                        CardsDatabaseHelper.NO_CREATE_TIME,
                        EXT_TYPES_HELPER);
                LogUtils.debug(this, "REPLACE [BY SOURCE]:" + source + ":"
                        + (values == null ? null : values.getAsString("card")));
            }
        } finally {
            db.endTransaction();
        }
    }

    /**
     * Replaces all the cards with matching "producerId" "cardType" and "cardId"
     * with the set of given cards.
     * @param producerId the producer id being targeted. Cannot be null.
     * @param cardType the cardType being targeted. Cannot be null.
     * @param cardId the cardId being targeted. Cannot be null.
     * @param cards the cards to insert in the cards table.
     */
    public synchronized void replaceAllCards(String producerId, String cardType, String cardId, Card... cards) {
        final SQLiteDatabase db = mDbHelper.getWritableDatabase();

        try {
            db.beginTransaction();

            deleteCardsInternal(db, producerId, cardType, cardId);

            // Don't insert cards if none were passed to define the set we're to keep after deletion.
            if (cards == null || cards.length == 0) {
                // As with the source-based replace, an empty or null list still commits the
                // delete. The cards matching the given keys are simply removed.
                db.setTransactionSuccessful();
                return;
            }
            for (Card card : cards) {
                // Inserted with a null source, so these rows are not removed by a later replace
                // keyed on a Source.
                insertCard(db, null, card);
            }
            db.setTransactionSuccessful();

            for (Card card : cards) {
                final ContentValues values = mDbHelper.cardToContentValues(card,
                        CardsDatabaseHelper.NO_CREATE_TIME,
                        EXT_TYPES_HELPER);
                LogUtils.debug(this, "REPLACE [BY PRODUCER, TYPE, CARDID]:" + producerId + ":"
                        + (values == null ? null : values.getAsString("card")));
            }
        } finally {
            db.endTransaction();
        }
    }

    /**
     * Returns an array of String representing the JSON forms of the all the cards in the Cards table,
     * ordered ascending on the "priority" column followed by a descending order on
     * the "created" column.
     * @return a jsonized String array of the cards table contents.
     */
    public synchronized String[] readCards() {
        final SQLiteDatabase db = mDbHelper.getReadableDatabase();
        String[] cardList = null;
        Cursor cursor = null;
        try {
            cursor = db.query("Cards",
                    new String[]{
                            "card",
                            "request_id",
                            "source"
                    },
                    null,
                    null,
                    null,
                    null,
                    CardsDAO.ORDER_BY_PRIORITY_CREATED);

            if (cursor == null) {
                LogUtils.warn(this, "Failed to generate a valid cursor on the cards database.");
                return cardList;
            }
            // The array is sized to the row count before rows are read. Rows with a null card
            // value do not advance the index.
            cardList = new String[cursor.getCount()];

            int index = 0;
            while (cursor.moveToNext()) {
                final String cardJsonString = cursor.getString(cursor.getColumnIndex("card"));

                if (cardJsonString == null) {
                    LogUtils.warn(this, "Failed to deserialize bytes into a Card object when reading from the cards table.");
                } else {
                    final String requestId = cursor.getString(cursor.getColumnIndex("request_id"));
                    final String source = cursor.getString(cursor.getColumnIndex("source"));

                    // Rows without a source leave the map untouched. A row with a source but a
                    // null request id is stored under a null key, which HashMap allows.
                    if(source != null) {
                        mRequestIdToSource.put(requestId, source);
                    }
                    cardList[index++] = cardJsonString;
                }
            }
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }

        return cardList;
    }

    /**
     * Simple accessor used to return the source from the previously recorded mapping between requestId
     * and source. This must be called only after a call to {@link #readCards()} to ensure the mapping.
     * @param requestId the requestId we're targeting.
     * @return the associated source, or null if none exists.
     */
    public synchronized String getSourceForRequestId(String requestId) {
        String ret = null;
        // Logged and treated as no mapping, rather than looking up a null key.
        if (requestId == null) {
            LogUtils.warn(this, "Cannot identify source for null request id.");
        } else {
            ret = mRequestIdToSource.get(requestId);
        }
        return ret;
    }

    /**
     * Returns an array list of CardMetadata objects which contain all the metadata information for
     * each card currently in the device.
     * @return List of CardMetadata objects representing the metadata of all cards in the database.
     */
    private synchronized List<CardMetadata> readCardMetadata() {
        final SQLiteDatabase db = mDbHelper.getReadableDatabase();
        final List<CardMetadata> cardList = new ArrayList<CardMetadata>();
        Cursor cursor = null;
        try {
            cursor = db.query("Cards",
                    new String[]{
                            "source",
                            "priority",
                            "producer_id",
                            "card_id",
                            "card_type",
                            "created",
                            "expires"
                    },
                    null,
                    null,
                    null,
                    null,
                    null);

            if (cursor == null) {
                LogUtils.warn(this, "Failed to generate a valid cursor on the cards database.");
                // Returns null on a failed query, while an empty table gives an empty list.
                return null;
            }

            while (cursor.moveToNext()) {
                final String source = cursor.getString(cursor.getColumnIndex("source"));
                final int priority = cursor.getInt(cursor.getColumnIndex("priority"));
                final String producerId = cursor.getString(cursor.getColumnIndex("producer_id"));
                final String cardId = cursor.getString(cursor.getColumnIndex("card_id"));
                final String cardType = cursor.getString(cursor.getColumnIndex("card_type"));
                final long created = cursor.getLong(cursor.getColumnIndex("created"));
                final long expires = cursor.getLong(cursor.getColumnIndex("expires"));

                final CardMetadata metadata = new CardMetadata.Builder()
                        .withSource(source)
                        .withPriority(priority)
                        .withProducerId(producerId)
                        .withCardId(cardId)
                        .withCardType(cardType)
                        .withCreated(created)
                        .withExpires(expires)
                        .build();
                cardList.add(metadata);
            }
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }

        return cardList;
    }

    /**
     * Refreshes any in-memory data structures with information from the cards table.
     */
    public synchronized void refreshCaches() {
        // Reinitialize the sorting time cache by clearing it out and rebuilding it from disk.
        mSortTimeCache.clear();
        final List<CardMetadata> cardMetadata = readCardMetadata();
        for (final CardMetadata singleMetadata : cardMetadata) {
            // The stored created time becomes the sort time. Cards keep their order after the
            // in-memory cache has been lost, for example across a restart.
            mSortTimeCache.setSortTime(singleMetadata.getProducerId(),
                                       singleMetadata.getCardType(),
                                       singleMetadata.getCardId(),
                                       singleMetadata.getCreated());
        }
    }

    /**
     * Inserts a card into the {@link com.amazon.pinochle.deviceagent.card.CardsDatabaseHelper}. No verification is done
     * for duplicate cards.
     * @param db the database object we're inserting into.
     * @param source the source identifier this card came from. Card arrays given by a push operation
     *               from the server have the {@link com.amazon.pinochle.deviceagent.card.CardsDAO.Source#SERVER}
     *               source, which is referenced to determine which cards to delete when handling the
     *               next push operation.
     * @param card the card to insert into the "Cards" data table.
     */
    private void insertCard(SQLiteDatabase db, Source source, Card card) {
        // The time returned is the one written as created. A card already in the cache keeps its
        // earlier time rather than the current clock.
        final long created = mSortTimeCache.setSortTimeIfMissing(card.getProducer(),
                card.getType(),
                card.getCardId(),
                System.currentTimeMillis());

        final ContentValues cv = mDbHelper.cardToContentValues(card, source, created, EXT_TYPES_HELPER);

        // Don't attempt to insert null content values.
        if (cv == null) {
            LogUtils.warn(this, "Cannot add card with null content values. Taking no action.");
        } else {
            // A failed insert is not reported; SQLiteDatabase.insert returns -1 and the caller
            // continues.
            db.insert("Cards", null, cv);
        }
    }

    /**
     * Attempts to update a card. If the card being inserted already exists in the cards table, it is
     * replaced by the card given in the input parameter.
     * @param db the database we're about to update.
     * @param card the card to be updated in the database.
     * @return true if the update operation succeeded, false otherwise.
     */
    private boolean updateCard(SQLiteDatabase db, Card card) {
        boolean updated = false;
        // Runs even when no row ends up matching. The cache entry is created here, and the insert
        // that follows reuses the same time.
        final long created = mSortTimeCache.setSortTimeIfMissing(card.getProducer(),
                card.getType(),
                card.getCardId(),
                System.currentTimeMillis());

        final ContentValues cv = mDbHelper.cardToContentValues(card, created, EXT_TYPES_HELPER);

        // Don't attempt to update with null content values.
        if (cv == null) {
            LogUtils.warn(this, "Cannot update card with null content values. Taking no action.");
        } else {
            updated = db.update("Cards",
                    cv,
                    CardsDAO.CARD_SINGLE_INSTANCE_WHERE,
                    new String[]{
                            card.getProducer(),
                            card.getType(),
                            card.getCardId(),
                            card.getInstanceId()
                    }) > 0;
        }
        // False both when no row matched and when the values could not be built. addCards then
        // tries an insert.
        return updated;
    }

    /**
     * Converts a dismissed card into {@link android.content.ContentValues} for the Feedback table.
     * @param card the card to build a {@link android.content.ContentValues} object for.
     * @return the {@link android.content.ContentValues} object representing the dismissal of the input card.
     */
    private ContentValues cardToDismissContentValues(Card card) {
        final ContentValues cv = new ContentValues();

        cv.put("producer_id", card.getProducer());
        cv.put("card_type", card.getType());
        cv.put("card_id", card.getCardId());
        cv.put("instance_id", card.getInstanceId());
        cv.put("request_id", card.getRequestId());
        // This timestamp is what deleteExpiredFeedback compares against the retention cutoff.
        cv.put("timestamp", System.currentTimeMillis());

        return cv;
    }

    /**
     * Returns diagnostic information from all cards in a card data table.
     * @return diagnostic form of card data table.
     */
    public DiagnosticTable getAllDataInTable(String tableName) {
        final SQLiteDatabase db = mDbHelper.getReadableDatabase();
        Cursor cursor = null;
        try {
            // Selects every column. The same query is repeated in getColumnNamesByTableName only
            // to read the column names.
            cursor = db.query(tableName, null, null, null, null, null, null);

            if (cursor == null) {
                LogUtils.warn(this, "Retrieved null cursor in method getDatabase()");
                return null;
            }

            final List<String> columnNames = getColumnNamesByTableName(tableName);
            final List<DiagnosticRow> diagnosticRows = new ArrayList<DiagnosticRow>();

            while (cursor.moveToNext()) {
                final ContentValues rowTitleContentValues = new ContentValues();
                final String producer = cursor
                        .getString(cursor.getColumnIndex(
                                "producer_id"));
                // producer_id, card_id and instance_id form the row title. A table without
                // card_id or instance_id, such as Hidden, leaves them null in the title.
                rowTitleContentValues.put("producer_id", producer);

                final int cardIdIndex = cursor.getColumnIndex("card_id");
                final String cardId = cardIdIndex < 0 ? null : cursor.getString(cardIdIndex);
                rowTitleContentValues.put("card_id", cardId);

                final int instanceIdIndex = cursor.getColumnIndex("instance_id");
                final String instanceId = instanceIdIndex < 0 ? null : cursor.getString(instanceIdIndex);
                rowTitleContentValues.put("instance_id", instanceId);

                final ContentValues rowDetails = new ContentValues();

                for (String columnName : columnNames) {
                    // date and time need to be converted to a readable date time.
                    if (columnName.equals("created") || columnName.equals(
                            "timestamp")) {
                        final long milliSeconds = cursor
                                .getLong(cursor.getColumnIndex(columnName));
                        // A new SimpleDateFormat is built per value, since that class is not
                        // thread-safe and nothing here shares it.
                        final SimpleDateFormat formatter = new SimpleDateFormat(
                                "EEE MMM d HH:mm:ss z yyyy");
                        final Date resultdate = new Date(milliSeconds);
                        final String reportDate = formatter.format(resultdate);
                        rowDetails.put(columnName, milliSeconds + " (" + reportDate + ")");
                    } else {
                        rowDetails.put(columnName, cursor
                                .getString(cursor.getColumnIndex(columnName)));
                    }
                }

                final DiagnosticRow diagnosticRow = new DiagnosticRow(rowTitleContentValues, rowDetails);
                diagnosticRows.add(diagnosticRow);
            }

            return new DiagnosticTable(tableName, columnNames, diagnosticRows);

        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    private List<String> getColumnNamesByTableName(String tableName) {
        final SQLiteDatabase db = mDbHelper.getReadableDatabase();

        Cursor dbCursor = db.query(tableName, null, null, null, null, null, null);
        try {
            // Arrays.asList returns a fixed-size list backed by the array, so callers cannot add
            // or remove names.
            return Arrays.asList(dbCursor.getColumnNames());
        } finally {
            if (dbCursor != null) {
                dbCursor.close();
            }
        }
    }

    /**
     * Returns the names of the card data tables.
     * @return the set of table names.
     */
    public Set<String> getTableNames() {
        // Builds a new set on each call, so callers may modify the result without affecting the
        // DAO.
        return new HashSet<String>(
                Arrays.asList(
                        "Cards",
                        "Feedback",
                        "Hidden"
                )
        );
    }

    /**
     * Returns diagnostic information from all cards in each card data table.
     * @return Map of diagnostic form of all card data tables.
     */
    public Map<String, DiagnosticTable> getDiagnosticTables() {
        final Map<String, DiagnosticTable> databases = new HashMap<String, DiagnosticTable>();

        for(String tableName : getTableNames()) {
            final DiagnosticTable diagnosticTable = getAllDataInTable(tableName);

            // Tables whose query returned a null cursor are left out rather than stored as null
            // entries.
            if(diagnosticTable != null) {
                databases.put(tableName, diagnosticTable);
            }
        }

        return databases;
    }
}
