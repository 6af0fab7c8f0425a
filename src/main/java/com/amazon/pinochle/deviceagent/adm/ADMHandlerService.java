package com.amazon.pinochle.deviceagent.adm;

import android.content.Intent;

import com.amazon.device.messaging.ADMMessageHandlerBase;
import com.amazon.device.messaging.ADMMessageReceiver;
import com.amazon.pinochle.deviceagent.utils.LogUtils;

/**
 * Class extending {@link ADMMessageHandlerBase} to receive messages from ADM.
 * <p>
 * Incoming messages are handed to an {@link ADMMessageProcessor}.
 */
public class ADMHandlerService extends ADMMessageHandlerBase {

    protected static final String TAG = ADMHandlerService.class.getSimpleName();

    /**
     * Nested receiver that also routes ADM callbacks to this service, the same as
     * ADMBroadcastReceiver.
     */
    public static class Receiver extends ADMMessageReceiver {

        public Receiver() {
            super(ADMHandlerService.class);
        }
    }

    /**
     * An object that processes messages recieved from ADM.
     */
    private volatile ADMMessageProcessor mMessageProcessor;

    /**
     * No-argument constructor for platform instantiation; names the worker after this class.
     */
    public ADMHandlerService() {
        this(ADMHandlerService.class.getSimpleName());
    }

    public ADMHandlerService(String className) { super(className); }

    /**
     * Passes the received intent to the message processor, creating it on first use.
     *
     * @param intent The {@link Intent} object that represents the incoming message.
     */
    @Override
    protected void onMessage(final Intent intent) {
        // Created on first message, with this service as its context; later messages reuse the
        // same processor.
        if (mMessageProcessor == null) {
            mMessageProcessor = new ADMMessageProcessor(this);
        }
        mMessageProcessor.processMessage(intent);
    }

    /**
     * Sends the registration ID to the server when registration is complete.
     *
     * @param newRegistrationId
     *          The registration ID for sending ADM messages to the device.
     */
    @Override
    protected void onRegistered(String newRegistrationId) {
        LogUtils.info(this,
                "ADM registration successful with registrationId: " +
                LogUtils.suppressPii(newRegistrationId));
        // Forced update, so the new ID is sent even when the stored dirty marker is clear.
        ADMManager.getInstance().updateADMKeyToServer(true);
    }

    /**
     * Respond to a registration failure by logging it.
     *
     * @param errorId
     *          The cause of the registration error.
     */
    @Override
    protected void onRegistrationError(String errorId) {
        // The dirty marker set before startRegister stays set, so the next network status change
        // tries again.
        LogUtils.error(this, "ADM registration failed with errorId: " + errorId);
    }

    /**
     * Handles an ADM unregister request by logging it.
     *
     * @param oldRegistrationId
     *          The previous registration ID for the device.
     */
    @Override
    protected void onUnregistered(String oldRegistrationId) {
        LogUtils.info(this, "ADM unregistered for: " + LogUtils.suppressPii(oldRegistrationId));
    }
}
