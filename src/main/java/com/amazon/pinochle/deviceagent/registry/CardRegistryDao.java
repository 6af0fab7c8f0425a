package com.amazon.pinochle.deviceagent.registry;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.amazon.pinochle.deviceagent.registry.CardRegistryDatabaseHelper.Columns;
import com.amazon.pinochle.deviceagent.registry.CardRegistryDatabaseHelper.Tables;
import com.amazon.pinochle.deviceagent.utils.LogUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * Data accessor for CardRegistryItems.
 */
public class CardRegistryDao {
    /**
     * Created lazily by getSingletonInstance under the class lock. Every later call returns this
     * same instance.
     */
    private static CardRegistryDao sInstance;

    private final CardRegistryDatabaseHelper mDbHelper;
    private final CardRegistryTypesHelper mTypesHelper;

    /**
     * Obtain an instance of the CardRegistryDao.
     *
     * @param context used to initialize the Dao, non-null
     * @return CardRegistryDao, never null.
     * @throws IllegalArgumentException if context is null
     */
    public static synchronized CardRegistryDao getSingletonInstance(Context context) {
        if (sInstance == null) {
            // The context is checked only on the first call. Once the instance exists, the context
            // is ignored, so a null context is then accepted.
            if (context == null) {
                throw new IllegalArgumentException("Cannot init ContextDAO with null context.");
            }
            // The database helper receives the original context and switches to the application
            // context itself.
            sInstance = new CardRegistryDao(context.getApplicationContext(),
                    new CardRegistryTypesHelper(), new CardRegistryDatabaseHelper(context));
        }

        return sInstance;
    }

    /**
     * Builds a Dao on the given dependencies. The context is not used.
     */
    CardRegistryDao(Context context, CardRegistryTypesHelper typesHelper,
                    CardRegistryDatabaseHelper dbHelper) {
        mDbHelper = dbHelper;
        mTypesHelper = typesHelper;
    }

    /**
     * Just a convenience method to force the database to initialize or upgrade at an appropriate
     * time.
     *
     * @return true if the database had to be created
     */
    public boolean initDatabase() {
        return mDbHelper.initDatabase();
    }

    /**
     * Delete all card registry items, localized and unlocalized, and insert the given ones.
     *
     * @param items to register, should be neither null nor empty
     * @return the number of registry items inserted
     */
    public synchronized int replaceAllCardRegistryItems(LocalCardRegistryItem... items) {
        int numInsertions = 0;

        // Returning before the delete keeps the current rows, so a null or empty call never wipes
        // the registry.
        if (items == null || items.length == 0) {
            LogUtils.warn(this, "Cannot insert null or empty card registry items.");
            return numInsertions;
        }

        LogUtils.info(this, "Processing replace all card registry items call for " + items.length);
        SQLiteDatabase db = mDbHelper.getWritableDatabase();
        try {
            // The delete and all inserts share one transaction. If any step throws, nothing is
            // marked successful and endTransaction rolls everything back, leaving the old rows.
            db.beginTransaction();
            // Both the localized and the unlocalized tables are emptied.
            int numDeletions = db.delete(Tables.CardRegistry, null, null);
            numDeletions += db.delete(Tables.UnlocalizedCardRegistry, null, null);
            for (LocalCardRegistryItem item : items) {
                ContentValues values = cardRegistryItemToContentValues(item);
                long rowId;
                // Items without a locale go to the unlocalized registry.
                if (item.getLocale() == null) {
                    rowId = db.insert(Tables.UnlocalizedCardRegistry, null, values);
                } else {
                    rowId = db.insert(Tables.CardRegistry, null, values);
                }
                // insert returns -1 instead of throwing when a row is rejected, for example a
                // duplicate unique index key. That item is skipped and not counted, and the rest
                // still commit.
                if (rowId != -1L) {
                    numInsertions++;
                }
            }
            // This must come after the last insert. Without it, endTransaction discards both the
            // delete and the inserts.
            db.setTransactionSuccessful();
            LogUtils.info(this, "Successfully replaced all card registry items."
                    + " Items deleted=" + numDeletions + " . Items added=" + numInsertions);
        } finally {
            db.endTransaction();
        }

        return numInsertions;
    }

    /** Returns the list of local card registry items for a given regional locale*/
    public synchronized List<LocalCardRegistryItem> getCardRegistryItems(String locale) {
        List<LocalCardRegistryItem> cardRegistryItemList = new ArrayList<LocalCardRegistryItem>();
        SQLiteDatabase db = mDbHelper.getReadableDatabase();
        String selectionClause = CardRegistryDatabaseHelper.Columns.LOCALE + "=?";
        // The locale is matched exactly. Items stored without a locale live in the other table and
        // are never returned here.
        String[] selectionArgs = {locale};
        Cursor queryCursor= null;
        try {
            queryCursor= db.query(CardRegistryDatabaseHelper.Tables.CardRegistry,
                    new String[]{CardRegistryDatabaseHelper.Columns.CARDREGISTRY_ITEM},
                    selectionClause, selectionArgs, null, null, null);
            if (queryCursor == null) {
                LogUtils.warn(this, "Failed to obtain a valid cursor on the card registry table.");
                // Callers get null when the cursor is missing, but an empty list when nothing
                // matches.
                return null;
            }
            while (queryCursor.moveToNext()) {
               String cardRegistryItem = queryCursor.getString(
                        queryCursor.getColumnIndex(CardRegistryDatabaseHelper.Columns.CARDREGISTRY_ITEM));
               cardRegistryItemList.add(mTypesHelper.readLocalItem(cardRegistryItem));
            }
        } finally {
            if (queryCursor != null) {
                queryCursor.close();
            }
        }
        return cardRegistryItemList;
    }

    /**
     * Returns the item for the given locale, producer and card type, falling back to the
     * unlocalized registry. Returns null otherwise
     */
    public synchronized LocalCardRegistryItem getCardRegistryItem(String locale, String producerId,
                                                        String cardType) {
        LocalCardRegistryItem item = null;
        SQLiteDatabase db = mDbHelper.getReadableDatabase();
        Cursor queryCursor = null;

        try {
            // Look in the localized registry first.
            String selectionClause = Columns.LOCALE + "=? AND " + Columns.PRODUCER_ID + "=? AND "
                    + Columns.CARD_TYPE + "=?";
            String[] selectionArgs = {locale, producerId, cardType};
            queryCursor = db.query(Tables.CardRegistry,
                    new String[]{Columns.CARDREGISTRY_ITEM}, selectionClause, selectionArgs,
                    null, null, null);

            if (queryCursor == null) {
                LogUtils.warn(this, "Failed to obtain a valid cursor on the card registry table.");
                return null;
            }

            // The unique index on locale, producer and card type allows at most one row, so only
            // the first is read.
            if (queryCursor.moveToFirst()) {
                String cardRegistryItem = queryCursor.getString(
                        queryCursor.getColumnIndex(Columns.CARDREGISTRY_ITEM));
                item = mTypesHelper.readLocalItem(cardRegistryItem);
            }
        } finally {
            if (queryCursor != null) {
                queryCursor.close();
            }
        }

        // A localized match wins. The unlocalized table is searched only when no localized item
        // was found.
        if (item != null) {
            return item;
        }

        try {
            // As a fallback, look in the general registry.
            String selectionClause = Columns.PRODUCER_ID + "=? AND " + Columns.CARD_TYPE + "=?";
            String[] selectionArgs = {producerId, cardType};
            // queryCursor was closed in the first finally block and is reassigned here.
            queryCursor = db.query(Tables.UnlocalizedCardRegistry,
                    new String[]{Columns.CARDREGISTRY_ITEM}, selectionClause, selectionArgs,
                    null, null, null);

            if (queryCursor == null) {
                LogUtils.warn(this, "Failed to obtain a valid cursor on the card registry table.");
                return null;
            }

            if (queryCursor.moveToFirst()) {
                String cardRegistryItem = queryCursor.getString(
                        queryCursor.getColumnIndex(Columns.CARDREGISTRY_ITEM));
                item = mTypesHelper.readLocalItem(cardRegistryItem);
            }
        } finally {
            if (queryCursor != null) {
                queryCursor.close();
            }
        }

        return item;
    }

    /**
     * Maps the given item onto the card registry columns. The locale is only set when present.
     *
     * @param cardRegistryItem to convert, non-null
     * @return the column values of the item
     */
    ContentValues cardRegistryItemToContentValues(LocalCardRegistryItem cardRegistryItem) {
        ContentValues cardRegistryItemValues = new ContentValues();
        cardRegistryItemValues.put(Columns.PRODUCER_ID, cardRegistryItem.getProducerId());
        cardRegistryItemValues.put(Columns.CARD_TYPE, cardRegistryItem.getCardType());
        // The localized table requires a locale, and the unlocalized table has no locale column.
        // So the key is left out entirely when the locale is null; even a null value under that
        // key would make the insert into the unlocalized table fail.
        if (cardRegistryItem.getLocale() != null) {
            cardRegistryItemValues.put(Columns.LOCALE, cardRegistryItem.getLocale());
        }
        cardRegistryItemValues.put(Columns.CARDREGISTRY_ITEM, mTypesHelper.writeLocalItem(cardRegistryItem));
        return cardRegistryItemValues;
    }
}
