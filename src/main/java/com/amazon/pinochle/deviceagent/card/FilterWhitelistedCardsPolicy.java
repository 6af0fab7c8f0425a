package com.amazon.pinochle.deviceagent.card;

import com.amazon.device.context.card.Card;
import com.amazon.pinochle.deviceagent.registry.CardRegistryManager;
import com.amazon.pinochle.deviceagent.utils.LogUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * Filter policy for filtering out cards that are not currently allowed by the
 * CardRegistryManager.
 */
public class FilterWhitelistedCardsPolicy implements CardEvaluator.FilterPolicy {
    private final CardRegistryManager mCardRegistryManager;

    public FilterWhitelistedCardsPolicy(final CardRegistryManager manager) {
        mCardRegistryManager = manager;
    }

    /**
     * Remove all cards that are currently not allowed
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
        // The list and its cards must not be null. The registry is asked on every call, so a
        // change in what is allowed takes effect at the next filter.
        for (Card currentCard : inputCards) {
            final String producerId = currentCard.getProducer();
            final String cardType = currentCard.getType();
            if (!mCardRegistryManager.isCardAllowed(producerId, cardType)) {
                LogUtils.info(this, "Filtering out whitelisted card " +
                        LogUtils.getLogForCards(currentCard) + ". Not placing it in the Active set.");
            } else {
                filteredCards.add(currentCard);
            }
        }
        return filteredCards;
    }
}
