package com.amazon.pinochle.deviceagent.card;

import com.amazon.device.context.card.Card;
import com.amazon.device.context.card.CardData;
import com.amazon.device.context.card.CardOptions;

/**
 * CardUtils provides convenience methods to manipulate Cards and their children.
 */
public class CardUtils {

    /**
     * Returns a Card containing only the non-payload elements of the input Card.
     * @param fatCard the Card containing all Card elements
     * @return A Card with metadata only of the input Card
     */
    public Card getStrippedCard(Card fatCard) {
        // Only metadata is carried over; of the payload objects, just the data locale and the
        // option priority survive.
        Card strippedCard = new Card();

        strippedCard.setVersion(fatCard.getVersion());
        strippedCard.setRequestId(fatCard.getRequestId());
        strippedCard.setProducer(fatCard.getProducer());
        strippedCard.setType(fatCard.getType());
        strippedCard.setCardId(fatCard.getCardId());
        strippedCard.setInstanceId(fatCard.getInstanceId());
        strippedCard.setUserData(fatCard.getUserData());
        strippedCard.setExpiry(fatCard.getExpiry());
        strippedCard.setCreateTime(fatCard.getCreateTime());
        strippedCard.setCustomerId(fatCard.getCustomerId());
        strippedCard.setDeviceId(fatCard.getDeviceId());

        // Data and options are built only when the source has them, so a null in the source stays
        // null in the stripped card.
        if (fatCard.getData() != null) {
            CardData strippedData = new CardData();
            strippedData.setLocale(fatCard.getData().getLocale());
            strippedCard.setData(strippedData);
        }

        if (fatCard.getOptions() != null) {
            CardOptions strippedOptions = new CardOptions();
            strippedOptions.setPriority(fatCard.getOptions().getPriority());
            strippedCard.setOptions(strippedOptions);
        }

        return strippedCard;
    }

}
