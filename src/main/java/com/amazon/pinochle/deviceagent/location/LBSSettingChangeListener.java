package com.amazon.pinochle.deviceagent.location;

/**
 * Interface that should be implemented by parties which want
 * changes in the location service enable/disable to be known
 */

public interface LBSSettingChangeListener
{

    /**
     * Method invoked when a setting change occurs
     */
    public void onLBSSettingChanged();

}
