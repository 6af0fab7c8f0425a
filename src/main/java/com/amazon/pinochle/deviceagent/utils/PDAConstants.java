package com.amazon.pinochle.deviceagent.utils;

import android.net.Uri;
import android.provider.BaseColumns;

import com.amazon.pinochle.deviceagent.R;

/**
 * Contains constants used across projects.
 */
public class PDAConstants {
    /** Default priority to set for cards unless otherwise specified. */
    public static final int DEFAULT_CARD_PRIORITY = 2;

    /** Default country iso. Used by producers for resolving country
     */
    public static final String DEFAULT_COUNTRY_ISO = "US";
    /**
     * Elements of @{code ProducersConstants} which are used to compose producer IDs,
     * card names and card IDs.
     */
    public interface PDAProducersConstants {
        /** Producer id for weather cards. */
        String WEATHER_PRODUCER_ID = "com.amazon.cards.weather";

        /** Card type for weather cards. */
        String WEATHER_CARD_TYPE = "weather";

        /** Icon package name for weather cards. */
        String WEATHER_ICON_PACKAGE_NAME = "com.amazon.weather";

        /** Producer id for SMS cards. */
        String SMS_PRODUCER_ID = "com.amazon.scrod";

        /** Card type for SMS cards. */
        String SMS_CARD_TYPE = "unread";

        /** Icon package name for SMS cards. */
        String SMS_ICON_PACKAGE_NAME = "com.amazon.scrod";

        /** Producer id for active DAB cards. */
        String DAB_PRODUCER_ID = "com.amazon.pinochlebroker.dab";

        /** Card type for active DAB cards. */
        String DAB_CARD_TYPE = "DAB";

        /** Icon package name for DAB cards. */
        String DAB_ICON_PACKAGE_NAME = "com.amazon.avod";

        /** Producer id for Email cards. */
        String EMAIL_PRODUCER_ID = "com.android.email";

        /** Card type for Email cards. Currently we only produce cards for
         * unread Emails. If the card type is changed then the corresponding
         * behaviour supported by this card should also be updated. */
        String EMAIL_CARD_TYPE = "unreadEmail";

        /** package name to be used while creating icon for this card. */
        String EMAIL_ICON_PACKAGE_NAME = "com.android.email";

        /** Producer id for News Digest cards. */
        String NEWS_DIGEST_PRODUCER_ID = "com.yahoo.mobile.client.android.atom";

        /** Card type for News Digest cards.*/
        String NEWS_DIGEST_CARD_TYPE = "newsDigest";

        /** package name to be used while creating icon for this card. */
        String NEWS_DIGEST_ICON_PACKAGE_NAME = "com.yahoo.mobile.client.android.atom";

        /** Producer id for PIM cards. */
        String PIM_PRODUCER_ID = "com.amazon.pim.card";

        /** Card type for PIM cards. */
        String PIM_CARD_TYPE = "pimcard";

        /** package name to be used while creating icon for this card. */
        String PIM_ICON_PACKAGE_NAME = "com.android.email";

        /** Producer id for Package Tracking Orders. */
        String PACKAGE_TRACKING_PRODUCER_ID = "AmazonMobileShopping";

        /** Card type for Package Tracking Orders. */
        String PACKAGE_TRACKING_CARD_TYPE = "ShipmentTracking";

        /** package name to be used while creating icon for this card. */
        String PACKAGE_TRACKING_ICON_PACKAGE_NAME = "com.amazon.mShop.android";

        /** Producer id for Set Home Set Work Address cards. */
        String SET_HOME_SET_WORK_PRODUCER_ID = "com.amazon.geo.client.maps";

        /** Card type for Set Home Set Work Address cards. */
        String SET_HOME_SET_WORK_CARD_TYPE = "sethomesetwork";

        /** Producer id for Best Nearby Places cards. */
        String BEST_NEARBY_PRODUCER_ID = "com.amazon.geo.client.maps";

        /** Card type for Best Nearby Places cards. */
        String BEST_NEARBY_CARD_TYPE = "bestnearbyplaces";

        /** package name to be used while creating icon for this card. */
        String BEST_NEARBY_ICON_PACKAGE_NAME = "com.amazon.geo.client.maps";

        /** Producer id for Time to Destination cards. */
        String TIME_TO_DEST_PRODUCER_ID = "com.amazon.geo.client.maps";

        /** Card type for Time to Destination cards. */
        String TIME_TO_DEST_CARD_TYPE = "timetohometimetowork";

        /** package name to be used while creating icon for this card. */
        String TIME_TO_DEST_ICON_PACKAGE_NAME = "com.amazon.geo.client.maps";

        /** Producer id for LBS Optin Option cards. */
        String LBS_OPTIN_CARD_PRODUCER_ID = "com.amazon.pinochle.deviceagent.LBSOptionProducer";

        /** Card type for LBS Optin Option cards. */
        String LBS_OPTIN_CARD_TYPE = "lbs-optin";

        /** Producer id for phone missed call cards. */
        String DIALER_PRODUCER_ID = "com.amazon.uhura";

        /** Card type for Missed call cards. Currently producer produces card only for missed
         * call. If this card type is change then corresponding behaviour should also be updated.
         */
        String DIALER_CARD_TYPE = "missedCall";

        /** package name to be used while creating icon for this card. */
        String DIALER_ICON_PACKAGE_NAME = "com.amazon.uhura";

        /** Producer id for Stock details cards. */
        String STOCK_DETAILS_PRODUCER_ID = "com.amazon.pinochle.deviceagent.producers.StockNewsCardProducer";

        /** Card type for stock details cards.*/
        String STOCK_DETAILS_CARD_TYPE = "stockDetails";

        /** Producer id for Stock list cards. */
        String STOCK_LIST_PRODUCER_ID = "com.amazon.pinochle.deviceagent.producers.StockListCardProducer";

        /** Card type for stock list cards.*/
        String STOCK_LIST_CARD_TYPE = "stockList";

        /** Producer id for Calendar cards. */
        String CALENDAR_PRODUCER_ID = "com.android.calendar";

        /** Card type for Calendar cards. */
        String CALENDAR_CARD_TYPE = "calendar_event";

        /** package name to be used while creating icon for this card. */
        String CALENDAR_ICON_PACKAGE_NAME = "com.android.calendar";

        /** Producer id for hidden card which capture only metadata. */
        String ALL_ARE_HIDDEN_CARD_PRODUCER_ID = "com.amazon.pinochle.deviceagent.AllHiddenProducer";

        /** Card type for hidden card */
        String ALL_ARE_HIDDEN_CARD_TYPE = "all-hidden";
    }

    /**
     * The permission that must be held to access to this provider.
     */
    public static final String PINOCHLE_ACCESS_PERMISSION = "com.amazon.pinochle.client.PINOCHLE_ACCESS";

    /** Constants used by the WeatherProducer. */
    public interface WeatherConstants {
        /** The name of the cool glyph font for home. */
        String GLYPHS_FILE_NAME = "home_icons";

        /** The degree symbol used for representing temperature. */
        String DEGREE = "\u00B0";

        /** The talkback string for the default icon, used if no icon is available upstream from weather client. */
        int DEFAULT_ICON_TALKBACK_RESOURCE_ID = R.string.talkbackWeatherPartlyCloudy;

        /** The name of the default scene to be used if no icon is available upstream from weather client. */
        String DEFAULT_ICON_SCENE_NAME = "icon_partly_cloudy";
    }

    /**
     * Contains columns for SMS and MMS messages, shared across different components of deviceagent.
     */
    public interface ThreadsColumns {
        /* Columns from threads table */
        String DATE = "date";
        /**
         * Column names must match the threads table of the mms-sms provider exactly.
         */
        String RECIPIENT_IDS = "recipient_ids";
        String MESSAGE_COUNT = "message_count";
        String SNIPPET = "snippet";
        String SNIPPET_CHARSET = "snippet_cs";
        String READ = "read";
        String TYPE = "type";
        String ERROR = "error";
        String HAS_ATTACHMENT = "has_attachment";

        /* Columns from mms table */
        String MMS_ID = "_id";
        String MMS_ADDRESS = "address";
        String MMS_DATA = "_data";

        /* Columns from mms.part table */
        String MMS_TEXT = "text";
        /**
         * Content-type column of the part table, compared against IMAGE_TYPE_PREFIX and
         * PLAIN_TEXT_TYPE.
         */
        String MMS_TYPE = "ct";

        /** Content uris */
        Uri MMSSMS_CONTENT_URI = Uri.parse("content://mms-sms/");
        Uri CONVERSATIONS_CONTENT_URI = Uri.withAppendedPath(
                MMSSMS_CONTENT_URI, "conversations");
        /**
         * Parts of all MMS messages. Rows are matched to a message by their own columns.
         */
        Uri MULTIPART_MMS_URI = Uri.parse("content://mms/part");

        /** Constants for MMS */
        String IMAGE_TYPE_PREFIX = "image/";
        int MAX_MMS_IMAGE_SIZE = 27;

        /** Various split string */
        String SMS_MIME_TYPE = "vnd.android-dir/mms-sms";
        /**
         * Multipart MIME types an MMS body may carry.
         */
        String SMS_MULTIPART_MIXED = "application/vnd.wap.multipart.mixed";
        String SMS_MULTIPART_RELATED = "application/vnd.wap.multipart.related";
        String PLAIN_TEXT_TYPE = "text/plain";

        /** Uri for AmazonMobileShopping orders */
        Uri ORDERS_CONTENT_URI = Uri.parse("com.amazon.mobile.shopping://amazon.com/orders");
    }


    /**
     * Maximum number of characters in MMS, message with more than the given characters will be considered as a MMS
     */
    public static final int MAX_MMS_MESSAGE_LENGTH = 160;

    /** Columns from the text-based SMS tables. */
    public interface TextBasedSmsColumns {
        /* Sms table content uri */
        Uri CONTENT_URI = Uri.parse("content://sms");

        /* Columns from the text-based SMS tables */
        String READ = "read";
        /**
         * Column names must match the sms table exactly.
         */
        String THREAD_ID = "thread_id";
        String DATE = "date";
        String TYPE = "type";
        String BODY = "body";
        String PROTOCOL = "protocol";
        String ADDRESS = "address";
        String _ID = "_id";
        /**
         * Column name in the table is "ct_t", not "type". TYPE holds a different column.
         */
        String MESSAGE_TYPE = "ct_t";
    }

    /** Columns for news digest entries. */
    public static final class DigestConstants implements BaseColumns, DigestColumns {
    }

    /**
     * Private, so these names reach callers only through DigestConstants, which also inherits _ID
     * and _COUNT from BaseColumns.
     */
    private static interface DigestColumns {
        static final String PACKAGE_NAME = "packageName";
        static final String TITLE = "title";
        static final String URI = "uri";
        static final String PUBLISHER = "publisher";
        static final String PUBLISHED_AT = "publishedAt";
        static final String IMAGE_URI = "imageUri";
        static final String IMAGE_WIDTH = "imageWidth";
        static final String IMAGE_HEIGHT = "imageHeight";
        static final String SUMMARY = "summary";
        static final String DEEP_LINK = "deepLink";
    }

    /** Columns for stock symbol table. */
    public static interface FinanceSymbolColumns {
        /** The content:// style URL for all symbols. */
        static final String CONTENT_URI = "content://com.yahoo.datastore/v1/finance/symbol";

        /**
         * Same name as BaseColumns._ID.
         */
        static final String _ID = "_id";

        /** Symbol for results. */
        static final String SYMBOL = "symbol";
        /**
         * CONTENT_URI here is a String, unlike the Uri constants above, so callers must parse it
         * first.
         */
        static final String PACKAGE_NAME = "packageName";
        static final String DEEP_LINK = "deepLink";
        static final String PRICE = "price";
        static final String CHANGE = "change";
        static final String CHANGE_PERCENT = "changePercent";
        static final String UPDATED_AT = "updatedAt";
        static final String CURRENCY = "currency";
        static final String VOLUME = "volume";
        static final String AVG_VOLUME = "avgVolume";
    }

    /** Columns for stock news table. */
    public static interface FinanceNewsColumns {
        /** The content:// style URL for all news. */
        static final String CONTENT_URI = "content://com.yahoo.datastore/v1/finance/news";
        /**
         * Same column names as FinanceSymbolColumns where they overlap, so symbol rows and news
         * rows can be matched on SYMBOL.
         */
        static final String _ID = "_id";
        static final String SYMBOL = "symbol";
        static final String TITLE = "title";
        static final String URI = "uri";
        static final String PUBLISHER = "publisher";
        static final String PUBLISHED_AT = "publishedAt";
        static final String SUMMARY = "summary";
    }

    /** Prevent instantiation. */
    private PDAConstants() {
    }
}
