package com.amazon.pinochle.deviceagent.session;

/**
 * Callback served by a {@link NetworkManager} when there is a change in the connectivity status of the device.
 */
public interface NetworkStatusListener {
    /**
     * Call back called when there is a change in the connectivity state of the device.
     */
    void onNetworkStatusChanged();
}
