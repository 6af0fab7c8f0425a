package com.amazon.pinochle.deviceagent.card;

import android.os.Build;

import com.amazon.device.context.ExtTypesHelper;
import com.amazon.device.context.card.Card;
import com.amazon.pinochle.deviceagent.PinochleDeviceAgentApplication;
import com.amazon.pinochle.deviceagent.metrics.MetricsManager;
import com.amazon.pinochle.deviceagent.utils.LogUtils;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Class that parses input JSON and extracts cards from it.
 * <p> The input should be a JSONObject with a "cards" array, with each element in that array
 * containing a single json card.
 */
public class CardParser {

    /**
     * Tag used for logging and metrics
     */
    private static final String TAG = CardParser.class.getSimpleName();

    /**
     * Constructor.
     */
    private CardParser() {
        // no-op
    }

    /**
     * Utility method to extract an array of cards out of input data, assuming that input data is a
     * JSONObject with a "cards" key pointing to an array of JSONObjects.
     * <p> If input is not present, then return a null array.
     * @param data input data.
     * @return array of cards available in the input data.
     * @throws JSONException thrown when the provided data is not a valid JSONObject.
     */
    public static Card[] extractCards(final String data) throws JSONException {
        // Returns null, not an empty array, when "cards" is missing or is not an array. Invalid
        // JSON throws instead.
        Card[] result = null;
        final JSONObject jsonData = new JSONObject(data);
        final JSONArray cards = jsonData.optJSONArray("cards"); //cards should be a json array
        if (cards != null) {
            result = parseCards(cards);
        } else {
            LogUtils.debug(CardParser.class, "No cards found in " + data);
        }
        return result;
    }


    /**
     * Helper method to parse Card objects for the provided JSONArray.
     * @param cards cards represented as a JSONArray.
     * @return array of Card objects.
     */
    static Card[] parseCards(final JSONArray cards) {
        return parseCards(cards, new ExtTypesHelper(), PinochleDeviceAgentApplication.getMetricsManager());
    }

    static Card[] parseCards(final JSONArray cards, final ExtTypesHelper extTypesHelper, final MetricsManager metricsManager) {
        Card[] result = null;

        if (cards == null) {
            LogUtils.warn(CardParser.class, "Null cards JSON provided to parseCards().");
        } else {
            // Each slot keeps the index of its source element. Slots stay null when parsing throws
            // or readCard returns null.
            final Card[] potentialCards = new Card[cards.length()];
            int successCount = 0;
            for (int i = 0; i < cards.length(); i++) {
                try {
                    final String cardJson = cards.getString(i);
                    final Card card = extTypesHelper.readCard(cardJson);
                    if (card != null) {

                        //Default the delivery to the device running the device agent if not set
                        if (card.getDeviceId() == null) {
                            // A card that names no device is aimed at this device.
                            card.setDeviceId(Build.SERIAL);
                        }
                        potentialCards[i] = card;
                        successCount++;
                    }
                } catch (Exception e) {
                    metricsManager.incrementAndRecordCounter(TAG, "CardParseErrorCount", 1);
                    LogUtils.error(CardParser.class, "Failed to parse card at idx " + i + ".", e);
                }
            }

            //Trim any instances where we encountered an exception
            if (successCount != potentialCards.length) {
                result = new Card[successCount];
                int numCards = 0;
                for (int i = 0; i < potentialCards.length; i++) {
                    if (null != potentialCards[i]) {
                        result[numCards++] = potentialCards[i];
                    }
                }
            } else {
                result = potentialCards;
            }
        }

        return result;
    }
}
