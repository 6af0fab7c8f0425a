package com.amazon.pinochle.deviceagent.session;

import com.amazon.dcp.settings.SettingInteger;
import com.amazon.dcp.settings.SettingLong;
import com.amazon.dcp.settings.SettingString;
import com.amazon.pinochle.deviceagent.PinochleDeviceAgentApplication;
import com.amazon.pinochle.deviceagent.utils.LogUtils;

import java.util.Locale;

/**
 * Pairs each key in RemoteSettings with its default. Every getter builds a new setting object per
 * call and caches nothing here, so each call reads the value current at that time.
 */
public class RemoteSettingsManager {

    /**
     * Get the sent configuration property for min distance to be set on Location Manager
     *
     * @return the minimum distance
     */
    public long getLocationManagerMinimumDistance() {
        return new SettingLong(
                RemoteSettings.LOCATION_MANAGER_MIN_DISTANCE_KEY,
                RemoteSettings.LOCATION_MANAGER_MIN_DISTANCE_DEFAULT_VALUE).getValue();
    }

    /**
     * Get the sent configuration property for min time interval to be set on Location Manager
     *
     * @return the value as milliseconds
     */
    public long getLocationManagerMinimumTimeInterval() {
        return new SettingLong(
                RemoteSettings.LOCATION_MANAGER_MIN_TIME_INTERVAL_KEY,
                RemoteSettings.LOCATION_MANAGER_MIN_TIME_INTERVAL_DEFAULT_VALUE).getValue();
    }

    /**
     * @return The configured maximum number of stocks for which detail views will display.
     */
    public int getMaxDisplayableStocks() {
        // A narrowing cast. A stored value outside the int range keeps only its low 32 bits and
        // can come out negative or much smaller.
        return (int) new SettingLong(
                RemoteSettings.MAX_DISPLAYABLE_STOCKS_KEY,
                RemoteSettings.MAX_DISPLAYABLE_STOCKS_DEFAULT).getValue();
    }

    /**
     * @return The percentage change threshold for reporting Stock data on the stocks card.
     */
    public float getPercentChangeThreshold() {
        long percentChangeThresholdInLong = new SettingLong(
                RemoteSettings.PERCENT_CHANGE_THRESHOLD_KEY,
                RemoteSettings.PERCENT_CHANGE_THRESHOLD_DEFAULT).getValue();
        // Implicit long-to-float widening. A stored value of 3 returns 3.0f, and fractional
        // thresholds cannot be expressed.
        return percentChangeThresholdInLong;
    }

    /**
     * @return The number of milliseconds we should wait since the last time we displayed a card
     * until we show that card again.
     */
    public long getRedisplayThresholdMs() {
        return new SettingLong(
                RemoteSettings.REDISPLAY_THRESHOLD_MS_KEY,
                RemoteSettings.REDISPLAY_THRESHOLD_MS_DEFAULT).getValue();
    }

    /**
     * @return The number of milliseconds since the last card data sync after which card data
     * is considered stale.
     */
    public long getStaleDataThresholdMs() {
        return new SettingLong(
                RemoteSettings.STALE_DATA_THRESHOLD_MS_KEY,
                RemoteSettings.STALE_DATA_THRESHOLD_MS_DEFAULT).getValue();
    }

    /**
     * @return true if the stocks card should report raw monetary changes on the detail card; false
     * if it should report percentage changes. This is the initial value to which the report type
     * will default.
     */
    public boolean getAbsoluteChangeFlag() {
        String absoluteChangeFlagStringValue = new SettingString(
                RemoteSettings.ABSOLUTE_CHANGE_FLAG_KEY,
                RemoteSettings.ABSOLUTE_CHANGE_FLAG_DEFAULT).getValue();
        // An exact, case-sensitive match, so "TRUE", "True" or " true" all yield false.
        return absoluteChangeFlagStringValue.equals("true");
    }

    /**
     * Read through SettingInteger directly, unlike the stock count, which is read as a long and
     * then cast.
     */
    public int getMaximumCards() {
        return new SettingInteger(RemoteSettings.MAXIMUM_CARDS_KEY, RemoteSettings.MAXIMUM_CARDS_DEFAULT).getValue();
    }

    /**
     * Used for PinochleService Endpoint in Pinochle Service Client
     *
     * @return the configured endpoint URL; a non-HTTPS URL is reported and the default endpoint
     * is returned instead
     */
    public String getPinochleServerEndPoint() {
        String endpointUrl = new SettingString(
                RemoteSettings.PINOCHLE_SERVER_ENDPOINT_KEY,
                RemoteSettings.PINOCHLE_SERVER_ENDPOINT_DEFAULT).getValue();

        // Trimming lets leading whitespace pass the check. Locale.US keeps lowercasing independent
        // of the device locale. The untrimmed value is what gets returned.
        if (endpointUrl == null || !(endpointUrl.trim().toLowerCase(Locale.US).startsWith("https"))) {
            LogUtils.error(this, "Insecure server URL detected: " + endpointUrl);

            // Adds one to the counter on every call that falls back, not just once per bad value.
            PinochleDeviceAgentApplication.getMetricsManager().incrementAndRecordCounter(
                    this.getClass().getSimpleName(),
                    "ServiceInsecureUrlErrorCount_ALL",
                    1);

            // Falls back to the built-in default endpoint instead of failing, so callers always
            // get an https endpoint.
            return RemoteSettings.PINOCHLE_SERVER_ENDPOINT_DEFAULT;
        }

        return endpointUrl;
    }

    /**
     * Milliseconds. The default is 15 minutes.
     */
    public long getWeatherCardDataMinimumTimeInterval() {
        return new SettingLong(
                RemoteSettings.WEATHER_CARD_MIN_TIME_INTERVAL_KEY,
                RemoteSettings.WEATHER_CARD_MIN_TIME_INTERVAL_DEFAULT_VALUE).getValue();
    }

    /**
     * Milliseconds. The default is 30 minutes.
     */
    public long getNewsDigestCardDataMinimumTimeInterval() {
        return new SettingLong(
                RemoteSettings.NEWS_DIGEST_CARD_MIN_TIME_INTERVAL_KEY,
                RemoteSettings.NEWS_DIGEST_CARD_MIN_TIME_INTERVAL_DEFAULT_VALUE).getValue();
    }

    /**
     * The default is 8. It is returned as stored, with no range check against the upper limit.
     */
    public int getNewsDigestCardDataMorningTimeRangeLowerLimit() {
        return new SettingInteger(
                RemoteSettings.NEWS_DIGEST_CARD_MORNING_TIME_RANGE_LOWER_LIMIT_KEY,
                RemoteSettings.NEWS_DIGEST_CARD_MORNING_TIME_RANGE_LOWER_LIMIT_VALUE).getValue();
    }

    public int getNewsDigestCardDataMorningTimeRangeUpperLimit() {
        return new SettingInteger(
                RemoteSettings.NEWS_DIGEST_CARD_MORNING_TIME_RANGE_UPPER_LIMIT_KEY,
                RemoteSettings.NEWS_DIGEST_CARD_MORNING_TIME_RANGE_UPPER_LIMIT_VALUE).getValue();
    }
}
