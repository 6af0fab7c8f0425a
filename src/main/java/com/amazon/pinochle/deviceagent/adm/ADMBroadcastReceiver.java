package com.amazon.pinochle.deviceagent.adm;

import com.amazon.device.messaging.ADMMessageReceiver;

/**
 * Broadcast receiver for ADM message registration.
 */
public class ADMBroadcastReceiver extends ADMMessageReceiver {

    /**
     * The associated ADM handler class used to handle registration IDs, messages,
     * and errors.
     */
    public ADMBroadcastReceiver() {
        // Routes registration IDs, messages and errors delivered by ADM to ADMHandlerService.
        super(ADMHandlerService.class);
    }
}
