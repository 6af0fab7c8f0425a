package com.amazon.pinochle.deviceagent.card;

import com.amazon.device.context.ExtTypesHelper;
import com.amazon.device.context.ProcessingException;
import com.amazon.device.context.card.Card;
import com.amazon.pinochle.deviceagent.utils.LogUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * Class to encapsulate creation of CardDecks from provided cards.
 */
public class CardDeckFactory {

    /**
     * ExtTypesHelper object, needed to transform JSON cards to Card objects.
     */
    private final ExtTypesHelper mExtTypesHelper;

    /**
     * Constructor.
     * @param extTypesHelper ExtTypesHelper object, needed to transform JSON cards to Card objects.
     */
    public CardDeckFactory(final ExtTypesHelper extTypesHelper) {
        mExtTypesHelper = extTypesHelper;
    }

    /**
     * Utility method to create deck with no cards.
     * @return CardDeck object containing no cards.
     */
    public CardDeck createBlankDeck() {
        final List<Card> cards = new ArrayList<>();
        final List<String> jsonCards = new ArrayList<>();

        return new CardDeck(jsonCards, cards);
    }

    /**
     * Creates a new CardDeck, using the provided JSON cards, with each card represented as
     * a string. Card objects will be created from the provided JSON cards, so the first element in
     * jsonCards will correspond to the first element in cards in the resulting CardDeck.
     *
     * @param jsonCards Card objects, represented as JSON Strings.
     * @return CardDeck object containing a copy of the provided cards.
     */
    public CardDeck createNewDeck(final String... jsonCards) {
        // Null is treated as no cards and gives an empty deck.
        final String[] deckCards;
        if (jsonCards == null) {
            deckCards = new String[]{};
        } else {
            deckCards = jsonCards;
        }

        final List<String> jsonCardsList = new ArrayList<>();
        final List<Card> cards = new ArrayList<>();
        // A card that fails to convert is logged and left out of both lists. Both adds come after
        // the conversion succeeds, so the lists stay aligned. For example, 3 inputs with the
        // second failing give 2 cards, in input order.
        for (final String jsonCard : deckCards) {
            try {
                final Card card = mExtTypesHelper.readCard(jsonCard);
                cards.add(card);
                jsonCardsList.add(jsonCard);
            } catch (final ProcessingException e) {
                LogUtils.error(this, "Failed to transform JSON card into Card due to ProcessingException.", e);
            }
        }

        return new CardDeck(jsonCardsList, cards);
    }

    /**
     * Creates a new CardDeck, using the provided Card objects. First element of cards will
     * correspond to the first element in jsonCards in the resulting CardDeck. Card objects will be
     * used to create the corresponding JSON cards.
     * @param cards Card objects.
     * @return CardDeck object containing a copy of the provided cards.
     */
    public CardDeck createNewDeck(final Card... cards) {
        // Null is treated as no cards and gives an empty deck.
        final Card[] deckCards;
        if (cards == null) {
            deckCards = new Card[]{};
        } else {
            deckCards = cards;
        }

        final List<Card> cardsList = new ArrayList<>();
        final List<String> jsonCards = new ArrayList<>();
        for (final Card card : deckCards) {
            try {
                // Conversion runs before either add, so a card that fails is missing from both
                // lists, never from only one.
                final String json = mExtTypesHelper.writeCardAsString(card);
                jsonCards.add(json);
                cardsList.add(card);
            } catch (final ProcessingException e) {
                LogUtils.error(this, "Failed to transform Card into JSON card due to ProcessingException.", e);
            }
        }

        return new CardDeck(jsonCards, cardsList);
    }
}
