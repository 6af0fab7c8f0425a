/*
 * Turns a producer's cards into one JSON message and starts the device agent's
 * LocalProviderService with it. Both public methods pass their action string to send, which puts
 * this producer's id on each card and serializes the cards through ExtTypesHelper. It then wraps
 * them in an object under "cards". The intent names the agent package and service class
 * explicitly, and the producer id also travels as the "source_id" extra.
 */
package com.amazon.device.context;

import android.content.Context;
import android.content.Intent;

import com.amazon.device.context.card.Card;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * A producer's way to hand its cards to the device agent's LocalProviderService.
 */
public class ContextCardManager {

    private static final String AGENT_PACKAGE = "com.amazon.pinochle.deviceagent";

    private static final String LOCAL_PROVIDER_SERVICE = AGENT_PACKAGE + ".service.LocalProviderService";

    private final Context mContext;

    private final String mProducerId;

    /**
     * The producer id overwrites whatever producer each sent card already carries.
     */
    public ContextCardManager(Context context, String producerId) {
        mContext = context;
        mProducerId = producerId;
    }

    /**
     * Adds the cards, or updates those with the same producer, type and card id.
     */
    public void addCards(Card... cards) throws Exception {
        send(ContextCardPrivateConstants.Action.ADD_UPDATE_CARDS, cards);
    }

    /**
     * Replaces all of this producer's cards with these; none removes them all.
     */
    public void replaceAllCards(Card... cards) throws Exception {
        send(ContextCardPrivateConstants.Action.REPLACE_ALL_CARDS, cards);
    }

    /**
     * A null varargs array sends an empty list, {"cards":[]}, which for REPLACE_ALL_CARDS removes
     * all of the producer's cards. A null element throws NullPointerException at setProducer
     * before any intent is sent.
     */
    private void send(String action, Card... cards) throws Exception {
        JSONArray array = new JSONArray();
        ExtTypesHelper extTypesHelper = new ExtTypesHelper();
        if (cards != null) {
            for (Card card : cards) {
                // This changes the caller's Card objects, which keep this manager's producer id
                // after the call.
                card.setProducer(mProducerId);
                // Each card string is parsed back into a JSONObject so that it nests as an object,
                // not as an escaped string, inside the array. A card that fails to serialize
                // throws ProcessingException, and nothing is sent.
                array.put(new JSONObject(extTypesHelper.writeCardAsString(card)));
            }
        }
        mContext.startService(new Intent(action).setClassName(AGENT_PACKAGE, LOCAL_PROVIDER_SERVICE)
                .putExtra("source_id", mProducerId)
                .putExtra("cards", new JSONObject().put("cards", array).toString()));
    }
}
