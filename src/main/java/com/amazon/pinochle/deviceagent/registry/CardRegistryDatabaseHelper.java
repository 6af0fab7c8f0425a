package com.amazon.pinochle.deviceagent.registry;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * Database Schema for Card Registry Database
 */
public class CardRegistryDatabaseHelper extends SQLiteOpenHelper {
    private static final String DB_NAME = "CardRegistryDB";
    /**
     * onUpgrade does nothing, so raising this version would open the old schema unchanged.
     */
    private static final int DB_VERSION = 1;
    private static final String CREATE_CARD_REGISTRY_TABLE = "CREATE TABLE IF NOT EXISTS " + Tables.CardRegistry + "(" +
            Columns.ID + " INTEGER PRIMARY KEY AUTOINCREMENT, " + Columns.PRODUCER_ID + " TEXT NOT NULL, " +
            Columns.LOCALE + " TEXT NOT NULL," + Columns.CARD_TYPE + " TEXT NOT NULL, " + Columns.CARDREGISTRY_ITEM+ " TEXT NOT NULL" + ")";
    private static final String CREATE_UNLOCALIZED_CARD_REGISTRY_TABLE = "CREATE TABLE IF NOT EXISTS " + Tables.UnlocalizedCardRegistry + "(" +
            Columns.ID + " INTEGER PRIMARY KEY AUTOINCREMENT, " + Columns.PRODUCER_ID + " TEXT NOT NULL, " +
            Columns.CARD_TYPE + " TEXT NOT NULL, " + Columns.CARDREGISTRY_ITEM+ " TEXT NOT NULL" + ")";
    /**
     * Rejects a second row with the same locale, producer and card type; the Dao's insert then
     * returns -1 for it.
     */
    private static final String CREATE_UNIQUE_CARD_TYPE_INDEX = "CREATE UNIQUE INDEX IF NOT EXISTS UniqueCardTypeIndex ON " +
            Tables.CardRegistry + "(" + Columns.LOCALE + ", " + Columns.PRODUCER_ID + ", " + Columns.CARD_TYPE + ")";
    private static final String CREATE_UNIQUE_UNLOCALIZED_CARD_TYPE_INDEX = "CREATE UNIQUE INDEX IF NOT EXISTS UniqueUnlocalizedCardTypeIndex ON " +
            Tables.UnlocalizedCardRegistry + "(" + Columns.PRODUCER_ID + ", " + Columns.CARD_TYPE + ")";
    /**
     * Serves the Dao's lookup of all items for one locale.
     */
    private static final String CREATE_LOCALE_INDEX = "CREATE INDEX IF NOT EXISTS LocaleIndex ON " + Tables.CardRegistry + "(" + Columns.LOCALE + ")";
    /**
     * Set by onCreate and reset by initDatabase. It only means something right after initDatabase
     * returns.
     */
    private boolean mCreated;

    /*
    Table for localized card registry items. Local card registry item is defined by a combination of this 
    schema.
             _	    _                  _        _                        _
        	id 	    producerId 	 	   locale	    cardType 	  	cardRegistryItem
        	Integer Text            Text        Text            Text
     */

    /*
    Table for unlocalized card registry items. Unlocalized card registry item is defined by a combination of this 
    schema.
        		 _	id 	    producerId 	 	   cardType 	  	cardRegistryItem
        		 Integer Text            Text        Text
     */

	/*
	Index on the Card Registry Table to enforce producerId and cardType uniqueness per locale
	     */

	/*
	Index on the Unlocalized Card Registry Table to enforce producerId and cardType uniqueness
	     */

	/*
	Index on the Card Registry Table to optimize Locale based retrievals
	     */

    protected CardRegistryDatabaseHelper(Context context) {
        // The application context keeps the helper from holding on to a shorter-lived context.
        super(context.getApplicationContext(), DB_NAME, null, DB_VERSION);
    }

    /**
     * Forces this DatabaseHelper to initialize the given database
     * @return true if the database needed creation
     */
    public boolean initDatabase() {
        // onCreate runs only when the database file does not yet exist, during the first open. If
        // the database was already opened before this call, the result is false even if it was
        // created then.
        mCreated = false;
        getWritableDatabase();
        return mCreated;
    }

    @Override
    public void onCreate(SQLiteDatabase sqLiteDatabase) {
        // Each table is created before its indexes. IF NOT EXISTS makes every statement harmless
        // when the object already exists.
        sqLiteDatabase.execSQL(CREATE_CARD_REGISTRY_TABLE);
        sqLiteDatabase.execSQL(CREATE_UNIQUE_CARD_TYPE_INDEX);
        sqLiteDatabase.execSQL(CREATE_LOCALE_INDEX);
        sqLiteDatabase.execSQL(CREATE_UNLOCALIZED_CARD_REGISTRY_TABLE);
        sqLiteDatabase.execSQL(CREATE_UNIQUE_UNLOCALIZED_CARD_TYPE_INDEX);
        mCreated = true;

    }

    @Override
    public void onUpgrade(SQLiteDatabase sqLiteDatabase, int oldVersion, int newVersion) {
    }

    /** Class containing Database constants for Card Registry Table Names*/
    public static class Tables {
        public static final String CardRegistry = "CardRegistry";
        public static final String UnlocalizedCardRegistry = "UnlocalizedCardRegistry";
    }

    /** Class containing Database constants for Card Registry Column Names*/
    public static class Columns {
        public static final String ID = "_id";
        public static final String PRODUCER_ID = "producerId";
        public static final String LOCALE = "locale";
        public static final String CARD_TYPE = "cardType";
        public static final String CARDREGISTRY_ITEM= "cardRegistryItem";
    }
}
