package com.amazon.pinochle.deviceagent.card;

import com.amazon.device.context.card.Card;
import com.amazon.pinochle.deviceagent.utils.LogUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Filter policy for removing additional cards that represent the same cardId.
 */
public class FilterMultipleInstancesPolicy implements CardEvaluator.FilterPolicy {
    /**
     * Keeps only the first card seen for each producer, type and card id combination. Any later
     * instance of the same card is left out of the active set.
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
        final Map<String, String> cardsSeen = new HashMap<>();

        // The first occurrence of a key wins, so the order of the input list alone decides which
        // instance stays.
        for (Card currentCard : inputCards) {
            // Cards without an instance id store this placeholder, because a null value would make
            // the later get return null and let a duplicate through.
            String instanceId = "NO_INSTANCE_ID";
            // Concatenate the producer, type, and card id to form a key
            final String key = currentCard.getProducer() +
                    "/" +
                    currentCard.getType() +
                    "/" +
                    currentCard.getCardId();
            // Check to see if the set of seen keys already contains that key
            String previouslySeenInstance = cardsSeen.get(key);
            if (previouslySeenInstance == null) {
                filteredCards.add(currentCard);
                if (currentCard.getInstanceId() != null) {
                    instanceId = currentCard.getInstanceId();
                }
                cardsSeen.put(key, instanceId);
            } else {
                LogUtils.info(this, "Card " + LogUtils.getLogForCards(currentCard) +
                        " conflicts with another card instance. The best instance [" +
                        LogUtils.suppressPii(previouslySeenInstance) +
                        " is already in the Active set. Not putting this instance in the " +
                        "Active set.");
            }
        }

        return filteredCards;
    }
}
