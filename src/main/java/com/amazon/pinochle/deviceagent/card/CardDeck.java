package com.amazon.pinochle.deviceagent.card;

import com.amazon.device.context.card.Card;

import java.util.ArrayList;
import java.util.List;

/**
 * Class representing a deck of cards from the perspective of the device agent.
 */
public class CardDeck {
    /**
     * List of JSON cards in the deck.
     */
    private final List<String> mJsonCards;

    /**
     * List of cards in the deck.
     */
    private final List<Card> mCards;

    /**
     * The lists are kept as passed. Index i in both lists refers to the same card.
     */
    public CardDeck(final List<String> jsonCards, final List<Card> cards) {
        mJsonCards = jsonCards;
        mCards = cards;
    }

    /**
     * @return the json cards in this deck.
     */
    public List<String> getJsonCards() {
        // Returns a copy, so callers cannot change the deck through the returned list.
        return new ArrayList<>(mJsonCards);
    }

    /**
     * @return the cards in this deck.
     */
    public List<Card> getCards() {
        return new ArrayList<>(mCards);
    }
}
