package com.amazon.pinochle.deviceagent.registry;

import android.content.Context;
import android.os.Handler;

import com.amazon.pinochle.deviceagent.PinochleDeviceAgentApplication;
import com.amazon.pinochle.deviceagent.metrics.MetricsManager;
import com.amazon.pinochle.deviceagent.session.LocaleManager;
import com.amazon.pinochle.deviceagent.utils.LogUtils;
import com.amazon.pinochle.model.common.CardRegistryItem;
import com.amazon.pinochle.model.common.Producer;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Singleton class managing the local card registry database.
 */
public class CardRegistryManager {
    /**
     * Used as the tag for every metrics counter recorded below.
     */
    private static final String TAG = CardRegistryManager.class.getSimpleName();

    private static CardRegistryManager sInstance;

    private final Context mContext;
    private final CardRegistryDao mCardRegistryDao;
    private final LocaleManager mLocaleManager;
    private final CardRegistryLoader mDefaultCardRegistryLoader;
    private final Handler mBackgroundHandler;
    private final MetricsManager mMetricsManager;

    /**
     * Singleton accessor method.
     * @param context context of the application.
     * @return the singleton instance of this class.
     */
    public synchronized static CardRegistryManager getSingletonInstance(Context context) {
        // Creation happens once, under the class lock, from the first caller's context. Later
        // calls ignore their context, so a null context is rejected only on that first call.
        if (sInstance == null) {
            if (context == null) {
                throw new IllegalArgumentException("Cannot initialize CardReconciler with null context.");
            }
            // The application context is kept so the singleton does not retain a shorter-lived
            // context passed by the caller.
            Context applicationContext = context.getApplicationContext();

            sInstance = new CardRegistryManager(
                                applicationContext,
                                CardRegistryDao.getSingletonInstance(applicationContext),
                                LocaleManager.getSingletonInstance(),
                                new FileCardRegistryLoader(applicationContext, new CardRegistryTypesHelper()),
                                PinochleDeviceAgentApplication.getBackgroundHandler(),
                                new MetricsManager(applicationContext)
                            );
        }

        return sInstance;
    }

    /**
     * package-private constructor.
     * @param context context of the application.
     */
    CardRegistryManager(Context context, CardRegistryDao cardRegistryDao,
                        LocaleManager localeManager, CardRegistryLoader defaultCardRegistryLoader,
                        Handler backgroundHandler, MetricsManager metricsManager) {
        // Stores the application context even when a caller of this constructor passes some other
        // context.
        mContext = context.getApplicationContext();
        mCardRegistryDao = cardRegistryDao;
        mLocaleManager = localeManager;
        mDefaultCardRegistryLoader = defaultCardRegistryLoader;
        mBackgroundHandler = backgroundHandler;
        mMetricsManager = metricsManager;

        // Default items are loaded only when initDatabase returns true. Otherwise nothing is
        // seeded here.
        boolean dbCreated = mCardRegistryDao.initDatabase();
        if (dbCreated) {
            // onDbCreated only posts work to the background handler. The constructor returns
            // before the defaults are written, so reads made right away may find no items.
            onDbCreated();
        }
    }

    /**
     * Gets the full list of card registry items from the local card registry.
     * @return a list of card registry items.
     */
    public List<LocalCardRegistryItem> getCardRegistryItems() {
        // Lookups use the current locale's toString form, such as "en_US", so only rows stored
        // under that exact key are found.
        List<LocalCardRegistryItem> cardRegistryItems = mCardRegistryDao.getCardRegistryItems(mLocaleManager.getCurrentLocale().toString());

        mMetricsManager.incrementAndRecordCounter(TAG, "RegistryGetItemsCount", 1);

        // An empty list is counted as a failure, the same as null.
        if (cardRegistryItems == null || cardRegistryItems.isEmpty()) {
            mMetricsManager.incrementAndRecordCounter(TAG, "RegistryGetItemsFailureCount", 1);
        } else {
            mMetricsManager.incrementAndRecordCounter(TAG, "RegistryGetItemsSuccessCount", 1);
        }

        return cardRegistryItems;
    }

    /**
     * Returns whether the (producer, type) combination is whitelisted.
     * @param producer the producer in question.
     * @param type the card type in question.
     * @return true if the specified (producer, type) combination is whitelisted. False otherwise.
     */
    public boolean isCardAllowed(String producer, String type) {
        // Null arguments, a missing item, or a disabled item all give false.
        boolean isWhitelisted = false;

        if (producer == null || type == null) {
            LogUtils.warn(this, "Cannot determine whitelisted status for null (producer, type) [("
                    + producer + ", " + type + ")] combination. Assuming not whitelisted.");
        } else {
            LocalCardRegistryItem item = getCardRegistryItem(producer, type);
            if (item != null) {
                isWhitelisted = item.isEnabled();
            }
        }

        return isWhitelisted;
    }

    /**
     * Gets a card registry item based on the card producer and the card type.
     * @param producer card producer of specified card item.
     * @param type card type of the specified card item.
     * @return the card registry item specified by the producer and type parameters if found in
     *         the registry, or null if not found.
     */
    public LocalCardRegistryItem getCardRegistryItem(String producer, String type) {
        LocalCardRegistryItem item = mCardRegistryDao.getCardRegistryItem(mLocaleManager.getCurrentLocale().toString(), producer, type);

        mMetricsManager.incrementAndRecordCounter(TAG, "RegistryGetSingleItemCount", 1);
        if (item == null) {
            mMetricsManager.incrementAndRecordCounter(TAG, "RegistryGetSingleItemFailureCount", 1);
        } else {
            mMetricsManager.incrementAndRecordCounter(TAG, "RegistryGetSingleItemSuccessCount", 1);
        }

        return item;
    }

    /**
     * Replaces all card registry items in the local card registry with the newly provided items.
     * @param updatedItems the new card registry items with which to replace the items in the
     *                     local card registry.
     */
    private void replaceAllCardRegistryItems(LocalCardRegistryItem... updatedItems) {
        // A null or empty array returns before the DAO is called, so an empty default file never
        // clears the registry.
        if (updatedItems == null || updatedItems.length == 0) {
            LogUtils.debug(this, "Can not replace card registry items with empty items");
            return;
        }

        int numInsertions = mCardRegistryDao.replaceAllCardRegistryItems(updatedItems);
        // Success requires that every item was inserted. For example, 3 of 4 inserted counts as a
        // failure. The total counter is incremented either way.
        if (numInsertions == updatedItems.length) {
            mMetricsManager.incrementAndRecordCounter(TAG, "RegistryUpdateSuccessCount", 1);
        } else {
            mMetricsManager.incrementAndRecordCounter(TAG, "RegistryUpdateFailureCount", 1);
        }
        mMetricsManager.incrementAndRecordCounter(TAG, "RegistryUpdateCount", 1);
    }

    /**
     * Loads the default card registry items into the newly created DB on the background handler.
     */
    public void onDbCreated() {
        mBackgroundHandler.post(new Runnable() {
            @Override
            public void run() {
                LogUtils.info(this, "Db has been created - loading items from the default card registry loader");
                // The loader returns null when the file cannot be read or parsed. In that case
                // nothing is written.
                List<CardRegistryItem> defaultItems = mDefaultCardRegistryLoader.loadCardRegistryItems();
                if (defaultItems != null) {
                    replaceAllCardRegistryItems(convertToLocalItemArray(defaultItems));
                }
            }
        });
    }

    /**
     * Converts a list of model card registry items to a {@link LocalCardRegistryItem} array.
     * @param items the list of model card registry items
     * @return an array of local card registry items that matches up in content with the input model items.
     */
    private LocalCardRegistryItem[] convertToLocalItemArray(List<CardRegistryItem> items) {
        List<LocalCardRegistryItem> localItems = new ArrayList<>();
        // Each model item becomes one local item per key of its producer description. A
        // description keyed "en_US" and "de_DE" gives two items. Producer title keys are not
        // consulted.
        for (CardRegistryItem modelItem : items) {
            Set<String> locales = new HashSet<>();
            Producer producer = modelItem.getProducer();
            Map<String, String> localizedString = null;
            if (producer != null) {
                localizedString = producer.getProducerDesc();
                if (localizedString != null) {
                    locales = localizedString.keySet();
                }
            }

            // An item with no producer, or with no description map, gets a single entry with a
            // null locale.
            if (locales.isEmpty()) {
                localItems.add(new LocalCardRegistryItem(null, modelItem));
            } else {
                for (String locale : locales) {
                    localItems.add(new LocalCardRegistryItem(locale, modelItem));
                }
            }
        }
        return localItems.toArray(new LocalCardRegistryItem[0]);
    }
}
