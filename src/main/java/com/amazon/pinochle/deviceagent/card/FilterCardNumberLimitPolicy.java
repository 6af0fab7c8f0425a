package com.amazon.pinochle.deviceagent.card;

import com.amazon.device.context.card.Card;
import com.amazon.pinochle.deviceagent.session.RemoteSettingsManager;
import com.amazon.pinochle.deviceagent.utils.LogUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Filter policy for capping the total number of cards of a particular type that can be in the
 * active set.
 *
 * The maximum number of cards to maintain in the active set is taken from the remote settings.
 * For each card type, this policy keeps only the most recently created cards.
 */
public class FilterCardNumberLimitPolicy implements CardEvaluator.FilterPolicy {
    private final RemoteSettingsManager mRemoteSettingsManager;

    public FilterCardNumberLimitPolicy() {
        mRemoteSettingsManager = new RemoteSettingsManager();
    }

    // Visible for testing
    FilterCardNumberLimitPolicy(final RemoteSettingsManager remoteSettingsManager) {
        mRemoteSettingsManager = remoteSettingsManager;
    }

    /**
     * Filter the input list of cards to remove additional cards of a particular type that exceeds
     * the specified max number of cards
     *
     * @param inputCards List of cards to filter, can be empty or null. Policies are allowed to
     *                   mutate values in the List, and the CardEvaluator should use the returned
     *                   List. Policies should assume that subsequent operations in the
     *                   CardEvaluation flow will not need the original List of inputs cards.
     * @return The filtered List of input cards (null if the inputCards are null)
     */
    @Override
    public List<Card> filter(final List<Card> inputCards) {
        List<Card> filteredCards = null;

        if (inputCards != null) {
            filteredCards = enforceCardLimit(inputCards);
        }

        return filteredCards;
    }

    /**
     * If the max number of cards is less than the number of cards of a particular type, then
     * remove the oldest cards of that type
     *
     * @param inputCards List of cards to limit
     */
    List<Card> enforceCardLimit(final List<Card> inputCards) {
        List<Card> filteredCards;
        if (inputCards == null) {
            filteredCards = null;
        } else {
            // Sorting a copy leaves the caller's list in its original order for the output pass.
            Card[] inputArray = inputCards.toArray(new Card[0]);
            // removeOldestCard drops index 0, so this comparator decides which card of a type is
            // trimmed first.
            Arrays.sort(inputArray, CREATE_TIME_COMPARATOR);

            // Map that maps card types to their lists
            final Map<String, List<Card>> cardTypeMap = new HashMap<>();

            // Read once per call, so every type in this pass is held to the same limit.
            final int maxCards = mRemoteSettingsManager.getMaximumCards();

            for (Card currentCard : inputArray) {
                final String key = generateKey(currentCard);
                final List<Card> cardTypeList = cardTypeMap.get(key);
                if (cardTypeList != null) {
                    cardTypeList.add(currentCard);
                    // Checked after each add, so a list never holds more than maxCards. With a
                    // limit of 3 and five cards of one type, the 4th add drops the first and the
                    // 5th drops the second. The first card of a type is added without this check,
                    // so a limit of 0 still keeps one card per type.
                    if (cardTypeList.size() > maxCards) {
                        removeOldestCard(cardTypeList);
                    }
                } else {
                    List<Card> tempCardTypeList  = new ArrayList<>();
                    tempCardTypeList.add(currentCard);
                    cardTypeMap.put(key, tempCardTypeList);
                }
            }

            // Once we've created the map, then iterate through the input cards list, checking
            // to see if our mutations removed it from the Map. If it was not removed, then it
            // will be included in the return list.
            filteredCards = new ArrayList<>();
            // The second pass walks the original list, so surviving cards keep the caller's order.
            // contains relies on Card.equals.
            for (Card currentCard : inputCards) {
                final String key = generateKey(currentCard);
                final List<Card> cardTypeList = cardTypeMap.get(key);
                if (cardTypeList.contains(currentCard)) {
                    filteredCards.add(currentCard);
                }
            }
        }
        return filteredCards;
    }

    /**
     * Remove the oldest card from the passed in list of cards of a particular card type
     *
     * @param cardsOfType List of cards of a particular producer and card type
     */
    void removeOldestCard(final List<Card> cardsOfType) {
        // A null or empty list only logs and removes nothing.
        if (cardsOfType != null && cardsOfType.size() != 0) {
            // List is already sorted, the oldest card is at the front of the list
            cardsOfType.remove(0);
        } else {
            LogUtils.warn(this, "Cannot remove the oldest cards, invalid input");
        }
    }

    private String generateKey(final Card input) {
        // The card id is not part of the key, so all cards of one producer and type share a single
        // cap.
        return input == null ? null :
                input.getProducer() + "/" +
                input.getType();
    }
}
