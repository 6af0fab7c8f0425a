package com.amazon.pinochle.deviceagent.registry;

import android.text.TextUtils;

import com.amazon.pinochle.model.common.CardRegistryItem;
import com.amazon.pinochle.model.common.CardSetting;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

/**
 * The LocalCardRegistryItem is the base item to be stored in the Local Card Registry.
 * Items are identified by the locale, producerId, and cardType.
 * It only includes one locale, and the elements associated with that locale. If an element
 * is associated with a locale it will be a single string entry.
 */
public class LocalCardRegistryItem {

    private String mLocale;

    private String mProducerId;

    private String mCardType;

    private String mProducerTitle;

    private String mProducerDesc;

    private String mCardIconImage;

    private String mCardIconPackageName;

    private List<LocalCardSetting> mCardSettings;

    private Boolean mEnabled;

    /**
     * Leaves every field null, to be filled in through the package-private setters.
     */
    LocalCardRegistryItem() {
        super();
    }

    /**
     * Composes a local card registry item from a model-class card registry item.
     * @param locale the locale with which to export this model card registry item.
     * @param modelItem a model-class {@link CardRegistryItem}.
     */
    public LocalCardRegistryItem(final String locale, final CardRegistryItem modelItem) {
        // The producer is dereferenced unconditionally, so the model item must have one. With a
        // null locale, the title, description and settings stay null, and hasCardSettings is then
        // false.
        mLocale = locale;
        mProducerId = modelItem.getProducer().getProducerId();
        if (locale != null) {
            // Both maps must be non-null when a locale is given. A locale missing from a map
            // leaves that field null.
            mProducerDesc = modelItem.getProducer().getProducerDesc().get(locale);
            mProducerTitle = modelItem.getProducer().getProducerTitle().get(locale);
        }

        mCardType = modelItem.getCardType();
        mCardIconImage = modelItem.getCardIconImage();
        mCardIconPackageName = modelItem.getCardIconPackageName();

        if (locale != null) {
            mCardSettings = new ArrayList<>();
            // Setting types without a local equivalent come back as null and are dropped, so this
            // list can be shorter than the model's.
            for (CardSetting modelCardSetting : modelItem.getCardSettings()) {
                LocalCardSetting localCardSetting = LocalCardSetting.getCardSettingFromModel(locale, modelCardSetting);
                if (localCardSetting != null) {
                    mCardSettings.add(localCardSetting);
                }
            }
        }

        mEnabled = modelItem.isEnabled();
    }

    /**
     * Creates a new local card registry item.
     * @param locale the locale for the provided content.
     * @param pId the producer id.
     * @param pTitle the producer title.
     * @param pDesc the producer description.
     * @param cType the card type.
     * @param cIconImg the card icon image.
     * @param cIconPkgName the card icon package name.
     * @param cSettings the card settings.
     * @param enabled whether the card is enabled.
     */
    public LocalCardRegistryItem(final String locale,
                                 final String pId,
                                 final String pTitle,
                                 final String pDesc,
                                 final String cType,
                                 final String cIconImg,
                                 final String cIconPkgName,
                                 final List<LocalCardSetting> cSettings,
                                 final boolean enabled) {
        mLocale = locale;
        mProducerId = pId;
        mProducerTitle = pTitle;
        mProducerDesc = pDesc;
        mCardType = cType;
        mCardIconImage = cIconImg;
        mCardIconPackageName = cIconPkgName;
        mCardSettings = cSettings;
        mEnabled = enabled;
    }

    public String getLocale() {
        return mLocale;
    }

    public String getProducerId() {
        return mProducerId;
    }

    public String getProducerTitle() {
        return mProducerTitle;
    }

    public String getProducerDesc() {
        return mProducerDesc;
    }

    public String getCardType() {
        return mCardType;
    }

    public String getCardIconImage() {
        return mCardIconImage;
    }

    public String getCardIconPackageName() {
        return mCardIconPackageName;
    }

    public List<LocalCardSetting> getCardSettings() {
        return mCardSettings;
    }

    public Boolean hasCardSettings() {
        return (mCardSettings != null && ! mCardSettings.isEmpty());
    }

    public Boolean isEnabled() {
        return mEnabled;
    }

    void setEnabled(Boolean enabled) {
        mEnabled = enabled;
    }

    void setLocale(final String locale) {
        mLocale = locale;
    }

    void setProducerId(final String pId) {
        mProducerId = pId;
    }

    void setProducerTitle(final String pTitle) {
        mProducerTitle = pTitle;
    }

    void setProducerDesc(final String pDesc) {
        mProducerDesc = pDesc;
    }

    void setCardType(final String cType) {
        mCardType = cType;
    }

    void setCardIconImage(final String cIconImg) {
        mCardIconImage = cIconImg;
    }

    void setCardIconPackageName(final String cIconPkgName) {
        mCardIconPackageName = cIconPkgName;
    }

    void setCardSettings(final List<LocalCardSetting> cSettings) {
        mCardSettings = cSettings;
    }

    @Override
    public boolean equals(Object otherObject) {
        // Identity is the locale, producer id and card type only. Two items that differ only in
        // title, settings or enabled state compare equal.
        boolean equals = false;
        if (otherObject != null) {
            if (otherObject == this) {
                equals = true;
            } else if (otherObject instanceof LocalCardRegistryItem) {
                LocalCardRegistryItem otherLocalItem = (LocalCardRegistryItem) otherObject;
                equals = (TextUtils.equals(mLocale, otherLocalItem.getLocale()) &&
                          TextUtils.equals(mProducerId, otherLocalItem.getProducerId()) &&
                          TextUtils.equals(mCardType, otherLocalItem.getCardType()));
            }
        }

        return equals;
    }

    @Override
    public int hashCode() {
        int hashCode = 17;

        // The hash uses the same three fields as equals: 41 * (41 * (41 * 17 + locale) +
        // producerId) + cardType.
        hashCode = 41 * hashCode + (mLocale != null ? mLocale.hashCode() : 0);
        hashCode = 41 * hashCode + (mProducerId != null ? mProducerId.hashCode() : 0);
        hashCode = 41 * hashCode + (mCardType != null ? mCardType.hashCode() : 0);

        return hashCode;
    }

    /** Class for comparing two CardRegistryItems alphabetically by producer id */
    public static final class CardRegistryItemComparator implements Comparator<LocalCardRegistryItem> {
        /**Instance of the comparator. */
        public static final CardRegistryItemComparator INSTANCE = new CardRegistryItemComparator();

        private CardRegistryItemComparator(){
            // Private constructor for singleton pattern.
        }

        @Override
        public int compare(LocalCardRegistryItem cardOne, LocalCardRegistryItem cardTwo) {
            // Null items sort last, then items whose producer id is null. The remaining items
            // compare with String.compareTo, which is case-sensitive, so "Zed" sorts before
            // "alpha".
            if (cardOne == null && cardTwo == null) {
                return 0;
            } else if (cardOne == null && cardTwo != null) {
                return 1;
            } else if (cardOne != null && cardTwo == null) {
                return -1;
            }
            String producerIdOne = cardOne.getProducerId();
            String producerIdTwo = cardTwo.getProducerId();
            if (producerIdOne == null && producerIdTwo == null) {
                return 0;
            } else if (producerIdOne == null) {
                return 1;
            } else if (producerIdTwo == null) {
                return -1;
            }
            return producerIdOne.compareTo(producerIdTwo);
        }
    }
}
