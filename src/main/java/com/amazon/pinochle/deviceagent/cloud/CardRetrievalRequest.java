package com.amazon.pinochle.deviceagent.cloud;

import com.amazon.device.context.card.Card;
import com.amazon.pinochle.deviceagent.card.CardParser;

import org.apache.http.StatusLine;
import org.json.JSONObject;

/**
 * Class responsible for retrieving cards from the service.
 */
public class CardRetrievalRequest extends PostRequest<Card[]> {
    private static final String REMOTE_OPERATION_NAME = ".GetCards";

    private final String mCardList;

    /**
     * Create a {@link CardRetrievalRequest} instance.
     * @param cardList The identifiers of the cards to be retrieved from the service.
     */
    public CardRetrievalRequest(final String cardList) {
       mCardList = cardList;
    }

    @Override
    protected JSONObject getPostData() throws Exception {
        // mCardList must be a JSON object string with a "cardIds" field, or a JSONException is
        // thrown and no request is sent.
        final JSONObject params = new JSONObject(mCardList);
        // The ids are moved from "cardIds" to "requestIds". The put comes before the remove
        // because the value is read from the same object.
        params.put("requestIds", params.get("cardIds"));
        params.remove("cardIds");
        return params;
    }
    
    @Override
    protected String getRemoteOperationName() {
        return REMOTE_OPERATION_NAME;
    }

    @Override
    protected Card[] parseResponse(final String rawServiceResponse, final StatusLine statusLine)
            throws Exception {
        // convert server response to Device Agent format
        final String convertedRawServiceResponse = getJsonTypesConverter().convertServerToDevice(rawServiceResponse);

        // Package names are mapped to device form before parsing, so CardParser sees device class
        // names. The status line is not checked here.
        return CardParser.extractCards(convertedRawServiceResponse);
    }
}
