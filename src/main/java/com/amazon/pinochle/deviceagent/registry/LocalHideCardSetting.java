package com.amazon.pinochle.deviceagent.registry;

import com.amazon.pinochle.model.common.HideCardSetting;

/**
 * A local object representation of the HideCardSetting model object.
 */
public class LocalHideCardSetting extends LocalCardSetting {

    private String mTextOn = null;
    private String mTextOff = null;

    LocalHideCardSetting() {
        super();
    }

    /**
     * Converts from a model-class HideCardSetting to this class.
     * @param locale locale to retrieve content for.
     * @param modelHideCardSetting the model-class HideCardSetting.
     */
    LocalHideCardSetting(final String locale, final HideCardSetting modelHideCardSetting) {
        // The base constructor fills the title and description for the same locale first.
        super(locale, modelHideCardSetting);

        // The text-on and text-off maps must be non-null. A locale missing from a map leaves that
        // text null.
        mTextOn = modelHideCardSetting.getCardTextOn().get(locale);
        mTextOff = modelHideCardSetting.getCardTextOff().get(locale);
    }

    /**
     * Creates a new local hide card setting.
     * @param desc the setting's description.
     * @param title the setting's title.
     * @param textOn text to display when the setting is on.
     * @param textOff text to display when the setting is off.
     */
    public LocalHideCardSetting(final String desc, final String title, final String textOn, final String textOff) {
        super(title, desc);

        mTextOn = textOn;
        mTextOff = textOff;
    }

    /**
     * @return the mTextOn
     */
    public String getTextOn() {
        return mTextOn;
    }

    /**
     * @return the mTextOff
     */
    public String getTextOff() {
        return mTextOff;
    }

    void setTextOn(String textOn) {
        mTextOn = textOn;
    }

    void setTextOff(String textOff) {
        mTextOff = textOff;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        // The base check runs first and compares the class, title and description. The on and off
        // texts are compared only after it passes.
        if (!super.equals(o)) return false;

        LocalHideCardSetting that = (LocalHideCardSetting) o;

        if (mTextOff != null ? !mTextOff.equals(that.mTextOff) : that.mTextOff != null) return false;
        if (mTextOn != null ? !mTextOn.equals(that.mTextOn) : that.mTextOn != null) return false;

        return true;
    }

    @Override
    public int hashCode() {
        // The on and off text hashes are folded into the base hash, with null counted as 0.
        int result = super.hashCode();
        result = 31 * result + (mTextOn != null ? mTextOn.hashCode() : 0);
        result = 31 * result + (mTextOff != null ? mTextOff.hashCode() : 0);
        return result;
    }
}
