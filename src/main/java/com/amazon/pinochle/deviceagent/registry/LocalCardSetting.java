package com.amazon.pinochle.deviceagent.registry;

import com.fasterxml.jackson.annotation.JsonTypeInfo;
import com.amazon.pinochle.model.common.CardSetting;
import com.amazon.pinochle.model.common.HideCardSetting;

/**
 * Base class for card settings.
 */
@JsonTypeInfo(use = JsonTypeInfo.Id.CLASS)
public abstract class LocalCardSetting {

    private String mTitle = null;
    private String mDesc = null;

    LocalCardSetting() {
        super();
    }

    /**
     * Converts from a model-class CardSetting to this class.
     * @param locale locale to retrieve content for.
     * @param modelCardSetting the model-class card setting.
     */
    LocalCardSetting(final String locale, final CardSetting modelCardSetting) {
        // The title and description maps must be non-null. A locale missing from a map leaves that
        // field null.
        mTitle = modelCardSetting.getTitle().get(locale);
        mDesc = modelCardSetting.getDesc().get(locale);
    }

    /**
     * @param title the setting title.
     * @param desc the setting description.
     */
    protected LocalCardSetting(final String title, final String desc) {
        mTitle = title;
        mDesc = desc;
    }

    /**
     * @return the mTitle
     */
    public String getTitle() {
        return mTitle;
    }

    /**
     * @return the mDesc
     */
    public String getDesc() {
        return mDesc;
    }

    void setTitle(final String title) {
        mTitle = title;
    }

    void setDesc(final String desc) {
        mDesc = desc;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        // Comparing getClass means a base instance never equals an instance of a subclass, even
        // when title and description match.
        if (o == null || getClass() != o.getClass()) return false;

        LocalCardSetting that = (LocalCardSetting) o;

        if (mDesc != null ? !mDesc.equals(that.mDesc) : that.mDesc != null) return false;
        if (mTitle != null ? !mTitle.equals(that.mTitle) : that.mTitle != null) return false;

        return true;
    }

    @Override
    public int hashCode() {
        // Null fields hash as 0, giving 31 * titleHash + descHash.
        int result = mTitle != null ? mTitle.hashCode() : 0;
        result = 31 * result + (mDesc != null ? mDesc.hashCode() : 0);
        return result;
    }

    /**
     * Do class resolution of the correct local setting object from a model card setting object.
     * @param locale locale to retrieve content for.
     * @param modelCardSetting the model card setting
     * @return the matching local setting, or null if the model setting type is not supported.
     */
    public static LocalCardSetting getCardSettingFromModel(final String locale, final CardSetting modelCardSetting) {
        // HideCardSetting is the only supported type. Any other type gives null, which the caller
        // skips.
        LocalCardSetting cardSetting = null;
        if (modelCardSetting instanceof HideCardSetting) {
            cardSetting = new LocalHideCardSetting(locale, (HideCardSetting) modelCardSetting);
        }
        return cardSetting;
    }
}
