/*
 * Builds a fixed list of card registry entries, turns the list into one string through
 * CardRegistryTypesHelper, and writes that string over a file at a fixed path. As an
 * IntentService, it handles each intent on a worker thread. onHandleIntent reads the device-type
 * extra and adds two extra entries first only when that extra equals "phone". Most entries get the
 * shared locale array and string resource ids. Three get only a producer and a card type. The
 * resulting string is logged after the write attempt, whether or not the write succeeded.
 */
package com.amazon.pinochle.deviceagent.registry;

import android.app.IntentService;
import android.content.Intent;

import com.amazon.pinochle.deviceagent.R;
import com.amazon.pinochle.deviceagent.utils.LogUtils;
import com.amazon.pinochle.model.common.CardRegistryItem;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * This class is responsible for generating the card registry items.
 * It converts CardRegistryItem to json string and writes it to file.
 */
public class CardRegistryGeneratorService extends IntentService {
    /**
     * The simple class name, passed to the IntentService constructor as the worker thread's name.
     */
    private static final String TAG = CardRegistryGeneratorService.class.getSimpleName();
    /**
     * The intent extra key whose value is compared against PHONE to decide whether the phone-only
     * entries are added.
     */
    private static final String EXTRA_KEY_DEVICE_TYPE = "device";
    private static final String PHONE = "phone";
    /**
     * Created once in the constructor and reused for every intent, both to build each entry and to
     * serialize the whole list.
     */
    private CardRegistryTypesHelper mCardRegistryTypesHelper;
    /**
     * These nine locales are passed to every full buildItem call below, so all those entries share
     * the same locale set.
     */
    private static final Locale[] SUPPORTED_LOCALES = {Locale.US, Locale.JAPAN, new Locale("es"),
            new Locale("pt", "BR"), Locale.CHINA, Locale.UK, Locale.GERMANY, Locale.FRANCE, Locale.ITALY};

    /**
     * A public no-argument constructor is required so the platform can instantiate the service.
     */
    public CardRegistryGeneratorService() {
        super(TAG);
        mCardRegistryTypesHelper = new CardRegistryTypesHelper();
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        // Calling equals on the constant rather than on the extra means a missing extra (null)
        // gives false instead of throwing.
        boolean isPhone = PHONE.equals(intent.getStringExtra(EXTRA_KEY_DEVICE_TYPE));
        LogUtils.debug(this, "Creating card registry isPhone=" + isPhone);
        List<CardRegistryItem> cardRegistryItems = new ArrayList<CardRegistryItem>();

        // Phone-only entries are added before the common ones, so the order of entries in the
        // output depends on the device type.
        if (isPhone) {
            // Full form: context, locales, producer id, card type, a package string, then name and
            // description resource ids given twice, then the on and off text ids.
            cardRegistryItems.add(mCardRegistryTypesHelper.buildItem(getApplicationContext(), SUPPORTED_LOCALES,
                    "com.amazon.scrod", "unread", "com.amazon.scrod", R.string.sms_card_settings_name,
                    R.string.sms_card_settings_description, R.string.sms_card_settings_name,
                    R.string.sms_card_settings_description, R.string.sms_card_settings_text_on,
                    R.string.sms_card_settings_text_off));
            cardRegistryItems.add(mCardRegistryTypesHelper.buildItem(getApplicationContext(), SUPPORTED_LOCALES,
                    "com.amazon.uhura", "missedCall","com.amazon.uhura",
                    R.string.dialer_card_settings_name, R.string.dialer_card_settings_description,
                    R.string.dialer_card_settings_name, R.string.dialer_card_settings_description,
                    R.string.dialer_card_settings_text_on, R.string.dialer_card_settings_text_off));
        }

        // Entries from here on are added on every device type, in this fixed order.
        cardRegistryItems.add(mCardRegistryTypesHelper.buildItem(getApplicationContext(), SUPPORTED_LOCALES,
                "com.amazon.cards.weather", "weather", "com.amazon.weather",
                R.string.weather_card_settings_name, R.string.weather_card_settings_description,
                R.string.weather_card_settings_name, R.string.weather_card_settings_description,
                R.string.weather_card_settings_text_on, R.string.weather_card_settings_text_off));
        cardRegistryItems.add(mCardRegistryTypesHelper.buildItem(getApplicationContext(), SUPPORTED_LOCALES,
                "com.android.email", "unreadEmail", "com.android.email",
                R.string.email_card_settings_name, R.string.email_card_settings_description,
                R.string.email_card_settings_name, R.string.email_card_settings_description,
                R.string.email_card_settings_text_on, R.string.email_card_settings_text_off));
        cardRegistryItems.add(mCardRegistryTypesHelper.buildItem(getApplicationContext(), SUPPORTED_LOCALES,
                "com.android.calendar", "calendar_event", "com.android.calendar",
                R.string.calendar_card_settings_name, R.string.calendar_card_settings_description,
                R.string.calendar_card_settings_name, R.string.calendar_card_settings_description,
                R.string.calendar_card_settings_text_on, R.string.calendar_card_settings_text_off));
        cardRegistryItems.add(mCardRegistryTypesHelper.buildItem(getApplicationContext(), SUPPORTED_LOCALES,
                "AmazonMobileShopping", "ShipmentTracking", "com.amazon.mShop.android",
                R.string.package_tracking_card_settings_name, R.string.package_tracking_card_settings_description,
                R.string.package_tracking_card_settings_name, R.string.package_tracking_card_settings_description,
                R.string.package_tracking_card_settings_text_on, R.string.package_tracking_card_settings_text_off));
        cardRegistryItems.add(mCardRegistryTypesHelper.buildItem(getApplicationContext(), SUPPORTED_LOCALES,
                "com.amazon.pinochlebroker.dab", "DAB", "com.amazon.avod",
                R.string.dab_card_settings_name, R.string.dab_card_settings_description,
                R.string.dab_card_settings_name, R.string.dab_card_settings_description,
                R.string.dab_card_settings_text_on, R.string.dab_card_settings_text_off));
        // This entry's third string matches the email entry's third string, while its producer and
        // card type differ.
        cardRegistryItems.add(mCardRegistryTypesHelper.buildItem(getApplicationContext(), SUPPORTED_LOCALES,
                "com.amazon.pim.card", "pimcard", "com.android.email",
                R.string.pim_card_settings_name, R.string.pim_card_settings_description,
                R.string.pim_card_settings_name, R.string.pim_card_settings_description,
                R.string.pim_card_settings_text_on, R.string.pim_card_settings_text_off));
        cardRegistryItems.add(mCardRegistryTypesHelper.buildItem(getApplicationContext(), SUPPORTED_LOCALES,
                "com.amazon.geo.client.maps", "timetohometimetowork", "com.amazon.geo.client.maps",
                R.string.timetohometimetowork_card_settings_name, R.string.timetohometimetowork_card_settings_description,
                R.string.timetohometimetowork_card_settings_name, R.string.timetohometimetowork_card_settings_description,
                R.string.timetohometimetowork_card_settings_text_on, R.string.timetohometimetowork_card_settings_text_off));
        // The producer string repeats the previous entry's producer with a different card type, so
        // the producer alone does not identify an entry.
        cardRegistryItems.add(mCardRegistryTypesHelper.buildItem(getApplicationContext(), SUPPORTED_LOCALES,
                "com.amazon.geo.client.maps", "bestnearbyplaces", "com.amazon.geo.client.maps",
                R.string.bestnearbyplaces_card_settings_name, R.string.bestnearbyplaces_card_settings_description,
                R.string.bestnearbyplaces_card_settings_name, R.string.bestnearbyplaces_card_settings_description,
                R.string.bestnearbyplaces_card_settings_text_on, R.string.bestnearbyplaces_card_settings_text_off));
        cardRegistryItems.add(mCardRegistryTypesHelper.buildItem(getApplicationContext(), SUPPORTED_LOCALES,
                "com.amazon.pinochle.deviceagent.producers.StockListCardProducer", "stockList", "com.yahoo.mobile.client.android.atom",
                R.string.stocklist_card_settings_name, R.string.stocklist_card_settings_description,
                R.string.stocklist_card_settings_name, R.string.stocklist_card_settings_description,
                R.string.stocklist_card_settings_text_on, R.string.stocklist_card_settings_text_off));
        cardRegistryItems.add(mCardRegistryTypesHelper.buildItem(getApplicationContext(), SUPPORTED_LOCALES,
                "com.amazon.pinochle.deviceagent.producers.StockNewsCardProducer", "stockDetails", "com.yahoo.mobile.client.android.atom",
                R.string.stockdetails_card_settings_name, R.string.stockdetails_card_settings_description,
                R.string.stockdetails_card_settings_name, R.string.stockdetails_card_settings_description,
                R.string.stockdetails_card_settings_text_on, R.string.stockdetails_card_settings_text_off));
        cardRegistryItems.add(mCardRegistryTypesHelper.buildItem(getApplicationContext(), SUPPORTED_LOCALES,
                "com.yahoo.mobile.client.android.atom", "newsDigest", "com.yahoo.mobile.client.android.atom",
                R.string.news_digest_card_settings_name, R.string.news_digest_card_settings_description,
                R.string.news_digest_card_settings_name, R.string.news_digest_card_settings_description,
                R.string.news_digest_settings_text_on, R.string.news_digest_settings_text_off));
        // These three use a shorter buildItem overload that takes only a producer and a card type,
        // with no locale array and no resource ids.
        cardRegistryItems.add(mCardRegistryTypesHelper.buildItem(getApplicationContext(),
                "com.amazon.pinochle.deviceagent.LBSOptionProducer", "lbs-optin"));
        cardRegistryItems.add(mCardRegistryTypesHelper.buildItem(getApplicationContext(),
                "com.amazon.pinochle.deviceagent.AllHiddenProducer", "all-hidden"));
        cardRegistryItems.add(mCardRegistryTypesHelper.buildItem(getApplicationContext(),
                "com.amazon.geo.client.maps", "sethomesetwork"));

        // The whole list is serialized before any file I/O, so the string exists for the final
        // debug log even if writing fails.
        String cardRegistry = mCardRegistryTypesHelper.writeModelItems(cardRegistryItems);

        // A fixed absolute path, so each run targets the same file and replaces whatever the
        // previous run left.
        File rawjson = new File("/sdcard/registry.json");
        BufferedWriter bw = null;
        try {
            // The false append flag truncates any existing file, so the output holds only this
            // run's registry.
            bw = new BufferedWriter(new FileWriter(rawjson, false));
            bw.write(cardRegistry);
            // Flushing inside the try block means write errors surface here and reach the catch
            // rather than escaping from close.
            bw.flush();
        } catch (Exception e) {
            // The catch takes any Exception, so a failed write is only logged and the service
            // returns normally for this intent.
            LogUtils.warn(this, "Error generating card registry file", e);
        } finally {
            // Closing in finally releases the writer even when write or flush threw. The null
            // check covers a failure while opening, when no writer exists.
            if (bw != null) {
                try {
                    bw.close();
                } catch (IOException e) {
                    // A close failure is logged separately and does not replace an earlier logged
                    // write error.
                    LogUtils.warn(this, "Error closing writer", e);
                }
            }
        }

        // Logs the full serialized registry regardless of whether the file write succeeded.
        LogUtils.debug(this, "Card Registry= " + cardRegistry);
    }
}
