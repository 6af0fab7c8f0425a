/*
 * Passes cards through an ordered chain of filter policies, where each policy gets the previous
 * policy's output, and returns the last output. The policy list is copied at construction, so
 * later changes to the caller's list leave the chain unchanged.
 */
package com.amazon.pinochle.deviceagent.card;

import com.amazon.device.context.card.Card;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

public class CardEvaluator {
    private final List<FilterPolicy> mPolicies;

    public CardEvaluator(final List<FilterPolicy> policies) {
        if (policies == null) {
            throw new IllegalArgumentException("Cannot provide null policies.");
        }
        mPolicies = new ArrayList<>(policies);
    }

    public List<Card> evaluate(final List<Card> inputCards) {
        // Policies work on this copy, not on the caller's list.
        List<Card> outputCards = new ArrayList<>(inputCards);
        for (FilterPolicy policy : mPolicies) {
            outputCards = policy.filter(outputCards);
        }
        return outputCards;
    }

    List<FilterPolicy> getPolicies() {
        return mPolicies;
    }

    public interface FilterPolicy {
        Comparator<Card> CREATE_TIME_COMPARATOR = new Comparator<Card>() {
            @Override
            public int compare(Card lhs, Card rhs) {
                // Sorts by create time, oldest first, with null cards first; two null cards
                // compare equal.
                return lhs == null && rhs == null ? 0 : (lhs == null ? -1 : (rhs == null ? 1 : lhs.getCreateTime().compareTo(rhs.getCreateTime())));
            }
        };

        List<Card> filter(List<Card> inputCards);
    }
}
