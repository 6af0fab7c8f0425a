package com.amazon.pinochle.deviceagent.card;

import com.amazon.device.context.card.Card;
import com.amazon.pinochle.deviceagent.utils.LogUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * Filter policy for filtering out cards of card types that are hidden. The CardsDAO is used
 * to determine which card types are hidden.
 */
public class FilterHiddenCardsPolicy implements CardEvaluator.FilterPolicy {
    private final CardsDAO mCardsDao;

    public FilterHiddenCardsPolicy(final CardsDAO cardsDAO) {
        mCardsDao = cardsDAO;
    }

    /**
     * Remove all cards whose producer and card type are hidden from the list of
     * cards that will go into the active set.
     *
     * @param inputCards List of cards to filter, can be empty. Policies are allowed to
     *                   mutate values in the List, and the CardEvaluator should use the returned
     *                   List. Policies should assume that subsequent operations in the
     *                   CardEvaluation flow will not need the original List of inputs cards.
     * @return The filtered List of input cards
     */
    @Override
    public List<Card> filter(final List<Card> inputCards) {
        final List<Card> filteredCards = new ArrayList<>();
        // The list and its cards must not be null; either throws NullPointerException here.
        for (Card currentCard : inputCards) {
            // Check to see if the current card type is hidden
            final String producerId = currentCard.getProducer();
            final String cardType = currentCard.getType();
            // The DAO is asked once per card, so hiding a producer and type removes every card id
            // of that type.
            if (mCardsDao.isCardHidden(producerId, cardType)) {
                LogUtils.info(this, "Filtering out hidden card " +
                        LogUtils.getLogForCards(currentCard) + " from the Active set.");
            } else {
                filteredCards.add(currentCard);
            }
        }
        return filteredCards;
    }
}
