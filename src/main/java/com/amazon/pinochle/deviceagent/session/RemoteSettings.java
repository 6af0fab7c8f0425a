/*
 * Pairs each remotely configurable setting key with the default value passed alongside it when
 * RemoteSettingsManager reads that setting through SettingLong, SettingInteger or SettingString.
 * Keys marked protected or package-private are read only from this package, where the manager
 * lives. Time values are kept in milliseconds so they match the getters that return milliseconds.
 */
package com.amazon.pinochle.deviceagent.session;

import static java.util.concurrent.TimeUnit.HOURS;
import static java.util.concurrent.TimeUnit.MILLISECONDS;
import static java.util.concurrent.TimeUnit.MINUTES;

/**
 * Constants for settings keys that have fixed names, and their default values.
 */
public class RemoteSettings {

    protected static final String LOCATION_MANAGER_MIN_DISTANCE_KEY =
            "locationManagerMinimumDistance";
    public static final long LOCATION_MANAGER_MIN_DISTANCE_DEFAULT_VALUE = 1500;

    protected static final String LOCATION_MANAGER_MIN_TIME_INTERVAL_KEY =
            "locationManagerMinimumTimeInterval";
    /**
     * MILLISECONDS.convert(15, MINUTES) yields 900000, the same default used for the weather card
     * interval below.
     */
    public static final long LOCATION_MANAGER_MIN_TIME_INTERVAL_DEFAULT_VALUE =
            MILLISECONDS.convert(15, MINUTES);

    protected static final String WEATHER_CARD_MIN_TIME_INTERVAL_KEY =
            "weatherCardDataMinimumTimeInterval";
    public static final long WEATHER_CARD_MIN_TIME_INTERVAL_DEFAULT_VALUE =
            MILLISECONDS.convert(15, MINUTES);

    protected static final String NEWS_DIGEST_CARD_MIN_TIME_INTERVAL_KEY =
            "newsDigestCardDataMinimumTimeInterval";
    /**
     * Thirty minutes converts to 1800000 ms, twice the weather card default.
     */
    public static final long NEWS_DIGEST_CARD_MIN_TIME_INTERVAL_DEFAULT_VALUE =
            MILLISECONDS.convert(30, MINUTES);

    public static final String REDISPLAY_THRESHOLD_MS_KEY =
            "redisplayThresholdMs";
    public static final long REDISPLAY_THRESHOLD_MS_DEFAULT =
            MILLISECONDS.convert(12, HOURS); // 12 Hours in ms

    public static final String STALE_DATA_THRESHOLD_MS_KEY = "staleDataThresholdMs";
    /**
     * Twenty-four hours converts to 86400000 ms, twice the redisplay default above.
     */
    public static final long STALE_DATA_THRESHOLD_MS_DEFAULT = MILLISECONDS.convert(24, HOURS);

    public static final String MAX_DISPLAYABLE_STOCKS_KEY = "stocksCardMaxStocks";
    /**
     * Declared long because the manager reads it with SettingLong and then narrows the result to
     * int.
     */
    public static final long MAX_DISPLAYABLE_STOCKS_DEFAULT = 5;

    public static final String ABSOLUTE_CHANGE_FLAG_KEY = "absoluteChangeFlag";
    /**
     * Kept as text because the manager compares the fetched string with "true" exactly, so only
     * that exact lowercase value turns the flag on and "TRUE" reads as false.
     */
    public static final String ABSOLUTE_CHANGE_FLAG_DEFAULT = "false";

    public static final String PERCENT_CHANGE_THRESHOLD_KEY = "percentChangeThreshold";
    /**
     * Read as a long and widened to float by getPercentChangeThreshold, so this default comes back
     * as 3.0f.
     */
    public static final long PERCENT_CHANGE_THRESHOLD_DEFAULT = 3;

    protected static final String MAXIMUM_CARDS_KEY = "maximumCards";
    public static final int MAXIMUM_CARDS_DEFAULT = 5;

    /**
     * Read with SettingInteger by the news digest lower-limit getter; together with the upper
     * limit of 18 it bounds one range.
     */
    public static final int NEWS_DIGEST_CARD_MORNING_TIME_RANGE_LOWER_LIMIT_VALUE = 8;
    protected static final String NEWS_DIGEST_CARD_MORNING_TIME_RANGE_LOWER_LIMIT_KEY =
            "newsDigestCardMorningTimeRangeLowerLimit";

    public static final int NEWS_DIGEST_CARD_MORNING_TIME_RANGE_UPPER_LIMIT_VALUE = 18;
    protected static final String NEWS_DIGEST_CARD_MORNING_TIME_RANGE_UPPER_LIMIT_KEY =
            "newsDigestCardMorningTimeRangeUpperLimit";

    /**
     * getPinochleServerEndPoint returns this default without checking it again whenever the
     * configured value fails its "https" prefix test, so whatever is set here is used as is.
     */
    static final String PINOCHLE_SERVER_ENDPOINT_KEY = "pinochleServerEndPoint";
    static final String PINOCHLE_SERVER_ENDPOINT_DEFAULT =
            "https://pinochle-service.example/CtxCardsDeviceService/";
}
