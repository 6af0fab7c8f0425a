package com.amazon.pinochle.deviceagent.card;

import com.amazon.device.context.card.Card;
import com.amazon.pinochle.deviceagent.utils.LogUtils;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * Filter policy for filtering out cards that are passed in with an expiry date before the
 * current time.
 */
public class FilterExpiredCardsPolicy implements CardEvaluator.FilterPolicy {
    /**
     * Remove any expired cards from the passed in list of cards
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
        // The list must not be null; a null list throws NullPointerException here.
        for (final Card currentCard : inputCards) {
            if (isExpiredCard(currentCard)) {
                LogUtils.info(this, "Filtering out expired card " +
                        LogUtils.getLogForCards(currentCard) + " from the Active set.");
            } else {
                filteredCards.add(currentCard);
            }
        }
        return filteredCards;
    }

    /**
     * Compare the expiry date specified on the currentCard to today's date to determine if
     * the currentCard is expired
     *
     * @param currentCard The card to be filtered
     * @return boolean Indicator determining if the passed in card is expired
     */
    boolean isExpiredCard(final Card currentCard) {
        // A null card counts as expired, so it is always dropped.
        boolean isExpired = true;
        if (currentCard == null) {
            LogUtils.warn(this, "Cannot determine expiration status of null card. " +
                    "Assuming expired.");
        } else {
            final Date expiryTime = currentCard.getExpiry();
            final Date today = new Date();
            // Each card must have an expiry. Only an expiry strictly before now counts as expired;
            // one equal to now is kept. Now is read separately for each card.
            isExpired = expiryTime.compareTo(today) < 0;
        }
        return isExpired;
    }
}
