/*
 * Converts cards to and from JSON with the mapper from ObjectMapperFactory. Any mapper failure
 * becomes a ProcessingException that keeps the cause.
 */
package com.amazon.device.context;

import com.amazon.device.context.card.Card;

/**
 * Reads and writes cards as JSON.
 */
public class ExtTypesHelper {

    /**
     * Any exception, checked or not, is wrapped, so callers only ever see ProcessingException. The
     * message quotes the whole input.
     */
    public Card readCard(String json) throws ProcessingException {
        try {
            return ObjectMapperFactory.getObjectMapper().readValue(json, Card.class);
        } catch (Exception e) {
            throw new ProcessingException("Cannot read card: " + json, e);
        }
    }

    public String writeCardAsString(Card card) throws ProcessingException {
        // A null card yields null, not the string "null", so callers that parse the result must
        // handle null.
        if (card == null) {
            return null;
        }
        try {
            return ObjectMapperFactory.getObjectMapper().writeValueAsString(card);
        } catch (Exception e) {
            throw new ProcessingException("Cannot write card " + card.getCardId(), e);
        }
    }
}
