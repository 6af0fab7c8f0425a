package com.amazon.pinochle.deviceagent.registry;

import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;

import com.amazon.device.context.ObjectMapperFactory;
import com.fasterxml.jackson.databind.JavaType;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.amazon.pinochle.deviceagent.utils.LogUtils;
import com.amazon.pinochle.model.common.CardRegistryItem;
import com.amazon.pinochle.model.common.CardSetting;
import com.amazon.pinochle.model.common.HideCardSetting;
import com.amazon.pinochle.model.common.Producer;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * Helper class to manage serialization/deserialization and creation of card registry types.
 */
public class CardRegistryTypesHelper {

    /**
     * Model lists use the model mapper and local items use the plain mapper. Each string must be
     * read back with the mapper that wrote it.
     */
    private ObjectMapper mModelObjectMapper = ObjectMapperFactory.getModelObjectMapper();
    private ObjectMapper mObjectMapper = ObjectMapperFactory.getObjectMapper();

    /**
     * Deserialize a collection of {@link CardRegistryItem}s from the specified string.
     * @param serializedModelItems the serialized model card registry items.
     * @return a list of {@link CardRegistryItem}s parsed from the input string, or null on error.
     */
    public List<CardRegistryItem> readModelItems(String serializedModelItems) {
        // Any exception, including one for malformed input, is logged and turned into a null
        // result.
        List<CardRegistryItem> modelItems = null;
        try {
            // An explicit collection type keeps the elements as CardRegistryItem. With a bare List
            // type, Jackson would produce maps.
            JavaType type = mModelObjectMapper.getTypeFactory().constructCollectionType(List.class,
                    CardRegistryItem.class);
            modelItems = mModelObjectMapper.readValue(serializedModelItems, type);
        } catch (Exception e) {
            LogUtils.warn(this, "Error deserializing model card registry items", e);
        }

        return modelItems;
    }

    /**
     * Serialize a collection of {@link CardRegistryItem}s into a string.
     * @param modelItems the collection of model card registry items to serialize.
     * @return a string of the serialized card registry items. If there was an error writing the
     *         model items, returns an empty string.
     */
    public String writeModelItems(List<CardRegistryItem> modelItems) {
        // Callers get an empty string, never null, when serialization fails.
        String serializedString = "";
        try {
            serializedString = mModelObjectMapper.writeValueAsString(modelItems);
        } catch (Exception e) {
            LogUtils.warn(this, "Error serializing model card registry items", e);
        }

        return serializedString;
    }

    /**
     * Deserialize a {@link LocalCardRegistryItem} from the specified string.
     * @param serializedLocalItem the serialized local card registry item.
     * @return a {@link LocalCardRegistryItem} parsed from the input string, or null on error.
     */
    public LocalCardRegistryItem readLocalItem(String serializedLocalItem) {
        LocalCardRegistryItem localItem = null;
        try {
            localItem = mObjectMapper.readValue(serializedLocalItem, LocalCardRegistryItem.class);
        } catch (Exception e) {
            LogUtils.warn(this, "Error deserializing local card registry item", e);
        }

        return localItem;
    }

    /**
     * Serialize a {@link LocalCardRegistryItem} into a string.
     * @param localRegistryItem the local card registry item to serialize.
     * @return a string of the serialized card registry item. If there was an error writing the
     *         item, returns an empty string.
     */
    public String writeLocalItem(LocalCardRegistryItem localRegistryItem) {
        String serializedString = "";
        try {
            serializedString = mObjectMapper.writeValueAsString(localRegistryItem);
        } catch (Exception e) {
            LogUtils.warn(this, "Error serializing local card registry item", e);
        }

        return serializedString;
    }

    /**
     * Helper method for building {@link CardRegistryItem}s with default values.
     * @param context the application context.
     * @param producerId producer id to add to the returned registry item.
     * @param cardType card type to add to the returned registry item.
     * @return a new card registry item containing default values.
     */
    public CardRegistryItem buildItem(Context context, String producerId, String cardType) {
        // With no locales, every localized map comes out empty. Because the setting title id is
        // -1, no hide setting is added.
        return buildItem(context, null, producerId, cardType, "", -1, -1, -1, -1, -1, -1);
    }

    /**
     * Helper method for building {@link CardRegistryItem}s using model elements.
     * @param context the application context.
     * @param supportedLocales an array of the supported locales of this card registry item.
     * @param producerId producer id to add to the returned registry item.
     * @param cardType type of card to associate with this card registy item.
     * @param cardIconPackageName package name of card icon.
     * @param producerTitleResId resource ID of producer's title.
     * @param producerDescResId resource ID of producer's description.
     * @param settingTitleResId resource ID of settings title.
     * @param settingDescResId resource ID of settings description.
     * @param settingTextOnResId resource ID of settings text to display when setting is on.
     * @param settingTextOffResId resource ID of settings text to display when setting is off.
     * @return a new card registry item containing the passed in values.
     */
    public CardRegistryItem buildItem(final Context context, final Locale[] supportedLocales, final String producerId, String cardType,
            final String cardIconPackageName, final int producerTitleResId, final int producerDescResId,
            final int settingTitleResId, final int settingDescResId, final int settingTextOnResId, final int settingTextOffResId) {

        List<CardSetting> cardSettings = new ArrayList<>();
        // A hide setting is added only for a positive title id. Its other ids may still be -1,
        // which gives empty maps.
        if (settingTitleResId > 0) {
            HideCardSetting hideCardSetting = new HideCardSetting();
            hideCardSetting.setTitle(createLocalizedString(context, supportedLocales, settingTitleResId));
            hideCardSetting.setDesc(createLocalizedString(context, supportedLocales, settingDescResId));
            hideCardSetting.setCardTextOn(createLocalizedString(context, supportedLocales, settingTextOnResId));
            hideCardSetting.setCardTextOff(createLocalizedString(context, supportedLocales, settingTextOffResId));
            cardSettings.add(hideCardSetting);
        }

        Producer producer = new Producer();
        producer.setProducerId(producerId);
        producer.setProducerTitle(createLocalizedString(context, supportedLocales, producerTitleResId));
        producer.setProducerDesc(createLocalizedString(context, supportedLocales, producerDescResId));
        CardRegistryItem cardRegistryItem = new CardRegistryItem();
        cardRegistryItem.setProducer(producer);
        cardRegistryItem.setCardType(cardType);
        cardRegistryItem.setCardIconPackageName(cardIconPackageName);
        cardRegistryItem.setCardSettings(cardSettings);
        // Items built here always start out enabled.
        cardRegistryItem.setEnabled(true);

        // Restore locale to system default.
        restoreLocale(context);

        return cardRegistryItem;
    }

    /**
     * Creates a localized string map using the translations of the resource with resourceId,
     * keyed by the string form of each supported locale. The configuration locale is switched
     * to each supported locale in turn in order to obtain the resource for that locale.
     * @param context the application context.
     * @param supportedLocales the locales to obtain a translation for.
     * @param resourceId the resource Id to translate - if -1, no entry will be added to the
     *                   localized string.
     * @return a map with all supported locales and their respective translations.
     */
    Map<String, String> createLocalizedString(final Context context, final Locale[] supportedLocales, final int resourceId) {
        Map<String, String> localizedString = new HashMap<>();

        // Only -1 is treated as "no resource". Any other id is looked up for each locale.
        if (resourceId == -1 || supportedLocales == null || supportedLocales.length == 0) {
            return localizedString;
        }

        // The locale is set on the context's own Configuration object, and a Resources instance is
        // built from it so that getString returns that locale's translation. Keys are
        // locale.toString(), so Locale.GERMANY is stored as "de_DE".
        for (Locale locale : supportedLocales) {
            Configuration conf = context.getResources().getConfiguration();
            conf.setLocale(locale);
            Resources res = new Resources(context.getAssets(), context.getResources().getDisplayMetrics(), conf);
            localizedString.put(locale.toString(), res.getString(resourceId));
        }

        return localizedString;
    }

    /**
     * Called after createLocalizedString, which leaves the configuration object set to the last
     * supported locale.
     */
    void restoreLocale(final Context context) {
        // Restore locale to system default.
        Configuration conf = context.getResources().getConfiguration();
        conf.locale = Locale.getDefault();
        new Resources(context.getAssets(), context.getResources().getDisplayMetrics(), conf);
    }
}
