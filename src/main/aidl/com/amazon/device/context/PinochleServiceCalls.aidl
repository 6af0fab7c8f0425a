package com.amazon.device.context;

/**
 * What a card client asks of the device agent's bound service.
 */
interface PinochleServiceCalls {
    /** The JSON of every card of the active deck. */
    String[] getAllCards();

    /** No longer supported. */
    String getCardInstance(String instanceIdentifier);
}
