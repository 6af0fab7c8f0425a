package com.amazon.pinochle.deviceagent.card;

import android.content.Context;
import android.content.Intent;

import com.amazon.device.context.ExtTypesHelper;
import com.amazon.device.context.ProcessingException;
import com.amazon.device.context.card.Card;
import com.amazon.pinochle.deviceagent.PinochleBroadcaster;
import com.amazon.pinochle.deviceagent.feedback.FeedbackManager;
import com.amazon.pinochle.deviceagent.feedback.HiddenStatus;
import com.amazon.pinochle.deviceagent.producers.AllHiddenCardProducer;
import com.amazon.pinochle.deviceagent.registry.CardRegistryManager;
import com.amazon.pinochle.deviceagent.registry.LocalCardRegistryItem;
import com.amazon.pinochle.deviceagent.session.LocaleManager;
import com.amazon.pinochle.deviceagent.utils.LogUtils;
import com.amazon.pinochle.model.common.HiddenCardInfo;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

/**
 * Central class for managing cards and handling all card DML statements.  The class  also performs
 * evaluation of cards based on on-device settings.
 */
public class CardReconciler {
    /**
     * Created lazily by getSingletonInstance under the class lock and never cleared, so every
     * caller after the first shares one instance.
     */
    private static CardReconciler sInstance;

    // Application context.
    private final Context mContext;

    /**
     * All incoming and outgoing cards are filtered by this unit.
     */
    private final CardEvaluator mCardEvaluator;

    /**
     * Data access object for stored cards.
     */
    private final CardsDAO mCardsDao;

    /**
     * Singleton instance of manager for on-device settings relating to a card producer.
     */
    private final CardRegistryManager mCardRegistryManager;

    /**
     * Singleton instance of the manager for the device locale. Used to filter out cards for the
     * wrong locale.
     */
    private final LocaleManager mLocaleManager;

    /**
     * Deck of cards currently active. This deck is a subset of the entire set of stored cards
     * and represents the cards that are ready for display.
     */
    private CardDeck mCardDeck;

    /**
     * Synchronization lock for the card deck.
     */
    private final Object mCardDeckLock;

    /**
     * Factory used to construct the card deck.
     */
    private final CardDeckFactory mCardDeckFactory;

    /**
     * Singleton instance of manager for sending broadcasts when events occur on this device agent.
     */
    private final PinochleBroadcaster mBroadcastSender;

    /**
     * Current set of cards that have been dismissed by this device. This set exists to speed up
     * lookup of dismissed cards. Without this cache, we'll incur lookup costs for each
     * card getting added.
     */
    private Set<String> mDismissedCards;

    /*
     * True if the set of dismissed cards have changed since the last request to the database.
     */
    private volatile boolean mDismissedCardsDirty;

    /**
     * Utility for collecting feedback from users related to cards and card elements.
     */
    private final FeedbackManager mFeedbackManager;

    /**
     * Singleton initializer for this reconciler.
     *
     * @param context Application context.
     * @return Singleton instance of this reconciler.
     */
    public static synchronized CardReconciler getSingletonInstance(Context context) {
        // The context is checked and used only on the first call. Later calls return the existing
        // instance and ignore the argument, even a null one.
        if (sInstance == null) {
            if (context == null) {
                throw new IllegalArgumentException("Cannot initialize CardReconciler with null context.");
            }
            // The long-lived singleton and the collaborators built below all receive the
            // application context, not the caller's.
            context = context.getApplicationContext();

            sInstance = new CardReconciler(context,
                                           CardsDAO.getSingletonInstance(context),
                                           new CardDeckFactory(new ExtTypesHelper()),
                                           CardRegistryManager.getSingletonInstance(context),
                                           LocaleManager.getSingletonInstance(),
                                           FeedbackManager.getSingletonInstance(context),
                                           PinochleBroadcaster.getSingletonInstance());
        }

        return sInstance;
    }

    /**
     * Constructor for testing.
     */
    CardReconciler(Context context,
                   CardsDAO cardsDao,
                   CardDeckFactory cardDeckFactory,
                   CardRegistryManager cardRegistryManager,
                   LocaleManager localeManager,
                   FeedbackManager feedbackManager,
                   PinochleBroadcaster broadcastSender) {
        // Initialize member variables.
        mContext = context;
        mCardsDao = cardsDao;
        mCardRegistryManager = cardRegistryManager;
        mLocaleManager = localeManager;
        mCardDeckFactory = cardDeckFactory;
        mFeedbackManager = feedbackManager;
        mBroadcastSender = broadcastSender;

        // The lock object is created before the first deck assignment, so the initial blank deck
        // is published under the same lock that evaluate() and getActiveCards() use.
        mCardDeckLock = new Object();
        synchronized (mCardDeckLock) {
            mCardDeck = cardDeckFactory.createBlankDeck();
        }

        // Starts empty and dirty, so the first getDismissedCards() call loads the set from storage
        // instead of using this placeholder.
        mDismissedCards = Collections.emptySet();
        mDismissedCardsDirty = true;

        // Need the data access object to construct the evaluator.
        List<CardEvaluator.FilterPolicy> filters = new ArrayList<>();
        // The filters are handed to CardEvaluator in this list order. The policies get the same
        // DAO, registry and locale instances this class holds.
        filters.add(new FilterHiddenCardsPolicy(mCardsDao));
        filters.add(new FilterExpiredCardsPolicy());
        filters.add(new FilterWhitelistedCardsPolicy(mCardRegistryManager));
        filters.add(new FilterWrongLocaleCardsPolicy(mLocaleManager));
        filters.add(new FilterCardNumberLimitPolicy());
        filters.add(new FilterMultipleInstancesPolicy());
        mCardEvaluator = new CardEvaluator(filters);

        // Construction ends with a full evaluate(), so creating the singleton already reads stored
        // cards, builds the first active deck and sends a refresh broadcast. The DAO caches are
        // refreshed before that read.
        mCardsDao.refreshCaches();
        evaluate();
    }

    /**
     * Takes in a set of cards from a specific producer and adds them to the stored cards after
     * filtering out dismissed cards, then re-evaluates the active set.
     *
     * @param producerId Producer of the incoming cards.
     * @param dirty      Array of cards from the same producer.
     */
    public synchronized void addCards(String producerId, Card[] dirty) {
        // Filter out any cards that we should be dismissed.
        Card[] inserted = removeDismissedCards(dirty);

        // Dead cards are the ones removed as dismissed. For example, 5 input cards with 2
        // dismissed log #live=3 and #dead=2, and a null input logs 0 and 0.
        int liveCount = (inserted == null) ? 0 : inserted.length;
        int deadCount = ((dirty != null) ? dirty.length : 0) - liveCount;
        LogUtils.info(this, "Processing addCards() invocation [producerId=" + producerId +
                            "; #dead=" + deadCount + "; #live=" + liveCount + ". liveCards=" +
                            LogUtils.getLogForCards(inserted) + "; inputCards=" +
                            LogUtils.getLogForCards(dirty));

        // Now, insert the cards in our repository.
        if (inserted != null && inserted.length > 0) {
            // Nothing is written, and no evaluate() or refresh broadcast happens, when the input
            // is null, empty or entirely dismissed.
            mCardsDao.addCards(inserted);
            evaluate();
        }
    }

    /**
     * Deletes a single card as identified by producerId, type, and cardId.
     *
     * @param producerId Producer that sent the card to delete.
     * @param type       Type of the card to delete.
     * @param cardId     Card identifier of the card to delete.
     */
    public synchronized void deleteCards(String producerId, String type, String cardId) {
        // Only the card ID goes through suppressPii. Producer and type are logged as given.
        LogUtils.info(this, "Processing deletion of " + producerId + "/" + type + "/" +
                            LogUtils.suppressPii(cardId));

        // evaluate() runs after every delete request, whether or not a stored card matched.
        mCardsDao.deleteCards(producerId, type, cardId);
        evaluate();
    }

    public synchronized void replaceAllCards(String producerId, Card... cards) {
        // Replaces by producer only. The null type and card ID are passed to the four-argument
        // overload and on to the DAO.
        replaceAllCards(producerId, null, null, cards);
    }

    public synchronized void replaceAllCards(CardsDAO.Source source, Card... cards) {
        // Filter out any cards that we should be dismissed.
        Card[] inserted = removeDismissedCards(cards);

        // Same accounting as addCards: #dead is the number of input cards found in the dismissed
        // set.
        int liveCount = (inserted == null) ? 0 : inserted.length;
        int deadCount = ((cards != null) ? cards.length : 0) - liveCount;
        LogUtils.info(this, "Processing replaceAllCards() invocation [source=" + source +
                            "; #dead=" + deadCount + "; #live=" + liveCount +
                            ". liveCards=" + LogUtils.getLogForCards(inserted) + "; inputCards=" +
                            LogUtils.getLogForCards(cards));

        mCardsDao.replaceAllCards(source, inserted);

        // evaluate() runs unconditionally here, unlike addCards, so an empty or null replacement
        // is still followed by a re-evaluation and a refresh broadcast.
        evaluate();
    }

    /**
     * Replaces all stored cards which match the given producer ID, card type and card ID with
     * the incoming cards that have not been dismissed.
     *
     * @param producerId The cards' producer ID.
     * @param cardType   The card's type.
     * @param cardId     Card identifier.
     * @param cards      Set of cards to replace.
     */
    public synchronized void replaceAllCards(String producerId, String cardType, String cardId, Card... cards) {
        // Filter out any cards that should be dismissed.
        Card[] liveCards = removeDismissedCards(cards);

        // When cards is null or empty, liveCards is that same null or empty array and is passed to
        // the DAO unchanged. #live and #dead are then both 0.
        int liveCount = (liveCards == null) ? 0 : liveCards.length;
        int deadCount = ((cards != null) ? cards.length : 0) - liveCount;
        LogUtils.info(this, "Processing replaceAllCards() invocation [producerId=" + producerId +
                            "; #dead=" + deadCount + "; #live=" + liveCount + ". liveCards=" +
                            LogUtils.getLogForCards(liveCards) + "; inputCards=" +
                            LogUtils.getLogForCards(cards));

        mCardsDao.replaceAllCards(producerId, cardType, cardId, liveCards);

        // Unlike addCards, re-evaluation happens even when no live cards remain.
        evaluate();
    }

    /**
     * Given a client request ID, returns the source that initiated the request.
     *
     * @param requestId Client request ID.
     */
    public synchronized String getSourceForRequestId(String requestId) {
        // Synchronized on this reconciler, so it waits for any add, replace or dismiss already in
        // progress.
        return mCardsDao.getSourceForRequestId(requestId);
    }

    /**
     * Adds the set of card producers' cards to the list of hidden cards.
     *
     * @param hiddenCardInfos Set of card infos to hide. Each item inside the list must have a non-
     *                        null card producer ID and a non-null card type.
     * @return Set of newly-hidden cards.
     */
    public List<HiddenCardInfo> hideCard(HiddenCardInfo... hiddenCardInfos) {
        // Null or empty input returns null, not an empty list. If every entry is skipped or not
        // reported as hidden by the DAO, an empty list is returned.
        if (hiddenCardInfos == null || hiddenCardInfos.length == 0) {
            LogUtils.warn(this, "Cannot hide null or empty array of hiddenCardsInfos.");
            return null;
        }

        // Construct the array of success hidden cards so we can notify clients.
        List<HiddenCardInfo> newlyHiddenCards = new ArrayList<>();

        String cardProducer;
        String cardType;

        // Hide each of the provided cards.
        for (HiddenCardInfo hiddenCardInfo : hiddenCardInfos) {
            cardProducer = hiddenCardInfo.getCardProducer();
            cardType = hiddenCardInfo.getCardType();

            // If the card type or producer is null then this entry is skipped.
            if (cardProducer == null || cardType == null) {
                LogUtils.warn(this, "Cannot hide null (producer, type) combination.");
                continue;
            }

            LogUtils.debug(this, "Processing hideCard() invocation for (" + cardProducer +
                                 ", " + cardType + ") combination.");

            // Store the card as hidden in the persistent storage.
            boolean isCardHidden = mCardsDao.hideCard(cardProducer, cardType);

            // If the card was successfully hidden then add it to the list.
            if (isCardHidden) {
                // Only entries the DAO reports as changed are returned, broadcast and queued for
                // feedback.
                newlyHiddenCards.add(hiddenCardInfo);
            }
        }

        // evaluate() runs before the per-card broadcasts, so its refresh broadcast goes out ahead
        // of the ON_HIDE_CARD intents.
        if (!newlyHiddenCards.isEmpty()) {
            // Re-evaluate the list of active cards now that more cards are hidden.
            evaluate();

            // Notify clients of the newly set of hidden cards.
            notifyCardsHiddenStatusChanged(newlyHiddenCards, HiddenStatus.HIDDEN);

            // The feedback manager takes an array, so the list is copied into one of exactly
            // matching size.
            HiddenCardInfo[] newlyHiddenCardsArray = new HiddenCardInfo[newlyHiddenCards.size()];
            newlyHiddenCards.toArray(newlyHiddenCardsArray);
            mFeedbackManager.queueHiddenCardInfo(newlyHiddenCardsArray);
        }

        LogUtils.info(this, "Processed hide cards request. inputCards=" +
                            LogUtils.getLogForHiddenInfos(hiddenCardInfos) + "; newlyHiddenCards=" +
                            LogUtils.getLogForHiddenInfos(newlyHiddenCards));
        return newlyHiddenCards;
    }

    /**
     * Removes the set of card producers' cards from the list of hidden cards.
     *
     * @param hiddenCardInfos Set of card infos to unhide.  Each item inside the list must have
     *                        a non-null card producer ID and a non-null card type.
     * @return Set of newly-unhidden cards.
     */
    public List<HiddenCardInfo> unhideCard(HiddenCardInfo... hiddenCardInfos) {
        // Same contract as hideCard: null for null or empty input, otherwise a possibly empty
        // list.
        if (hiddenCardInfos == null || hiddenCardInfos.length == 0) {
            LogUtils.warn(this, "Cannot unhide null or empty array of hiddenCardsInfos.");
            return null;
        }

        // Construct the array of successfully unhidden cards so we can notify clients.
        List<HiddenCardInfo> newlyUnhiddenCards = new ArrayList<>();

        String cardProducer;
        String cardType;

        // Mark the cards as shown.
        for (HiddenCardInfo hiddenCardInfo : hiddenCardInfos) {
            cardProducer = hiddenCardInfo.getCardProducer();
            cardType = hiddenCardInfo.getCardType();

            // If the card type or producer is null then this entry is skipped.
            if (cardProducer == null || cardType == null) {
                LogUtils.warn(this, "Cannot unhide null (producer, type) combination.");
                continue;
            }

            LogUtils.debug(this, "Processing unhideCard() invocation for (" +
                                 cardProducer + ", " + cardType + ") combination.");

            // Remove the card from the hidden cards in the persistent storage.
            boolean isCardUnhidden = mCardsDao.unhideCard(cardProducer, cardType);

            // If the card was successfully unhidden then add it to the list.
            if (isCardUnhidden) {
                newlyUnhiddenCards.add(hiddenCardInfo);
            }
        }

        // As in hideCard, evaluate() runs first. SHOWN maps to the ON_UNHIDE_CARD action in
        // notifyCardsHiddenStatusChanged.
        if (!newlyUnhiddenCards.isEmpty()) {
            // Re-evaluate the list of active cards now that cards are shown again.
            evaluate();

            // Notify clients of the newly shown cards.
            notifyCardsHiddenStatusChanged(newlyUnhiddenCards, HiddenStatus.SHOWN);

            HiddenCardInfo[] newlyUnhiddenCardsArray = new HiddenCardInfo[newlyUnhiddenCards.size()];
            newlyUnhiddenCards.toArray(newlyUnhiddenCardsArray);
            mFeedbackManager.queueHiddenCardInfo(newlyUnhiddenCardsArray);
        }

        LogUtils.info(this, "Processed unhide cards request. inputCards=" +
                            LogUtils.getLogForHiddenInfos(hiddenCardInfos) +
                            "; newlyUnhiddenCards=" +
                            LogUtils.getLogForHiddenInfos(newlyUnhiddenCards));
        return newlyUnhiddenCards;
    }

    /**
     * Determines whether or not a specific card is currently hidden.
     *
     * @param producer The card's producer.
     * @param type     The card's type.
     * @return True if the card identified by (producer, type) is hidden.
     */
    public boolean isCardHidden(String producer, String type) {
        // A null producer or type is reported as not hidden instead of being passed to the DAO.
        if (producer == null || type == null) {
            LogUtils.warn(this, "Cannot determine hidden status for null (producer, type) combination.");
            return false;
        }

        return mCardsDao.isCardHidden(producer, type);
    }

    /**
     * Completely resets the hidden cards list and replaces it in the system by the list provided.
     *
     * @param hiddenCardsList New hidden cards list.
     */
    public void setHiddenCardsList(List<HiddenCardInfo> hiddenCardsList) {
        if (hiddenCardsList == null) {
            LogUtils.warn(this, "Cannot hide null hidden cards list.");
            return;
        }

        // Works on a copy, so removing invalid entries never modifies the caller's list.
        List<HiddenCardInfo> hiddenCards = new ArrayList<>(hiddenCardsList);
        Iterator<HiddenCardInfo> hiddenCardsIterator = hiddenCards.iterator();
        HiddenCardInfo hiddenCard;
        while (hiddenCardsIterator.hasNext()) {
            hiddenCard = hiddenCardsIterator.next();

            // Null entries, and entries with a null producer or type, are dropped, so every later
            // step can read both fields without checks.
            if (hiddenCard == null || hiddenCard.getCardProducer() == null ||
                hiddenCard.getCardType() == null) {
                LogUtils.warn(this, "Cannot hide card [card=" + hiddenCard + "]. Removing from hiddenCardsList.");
                hiddenCardsIterator.remove();
            }
        }

        // Logs the caller's list, which still includes any entries dropped above.
        LogUtils.info(this, "Setting the hidden cards on-device " +
                            LogUtils.getLogForHiddenInfos(hiddenCardsList) + ".");
        // The DAO returns the list it replaced. A null return means that list could not be read,
        // which is handled below.
        List<HiddenCardInfo> prevHiddenCards = mCardsDao.setHiddenCardsList(hiddenCards);

        // Re-evaluate cards using the new set of hidden cards.
        evaluate();

        List<HiddenCardInfo> newlyUnhiddenCards = new ArrayList<>();
        // Without the previous list no SHOWN notices go out, but the HIDDEN_SETTINGS notices below
        // are still sent.
        if (prevHiddenCards == null) {
            LogUtils.warn(this, "Failed to determine cards that were previously hidden.");
        } else {
            // Entries are compared by the string producer + "/" + type, e.g. ("p", "t") becomes
            // "p/t".
            Set<String> currHiddenCards = new HashSet<>();
            HiddenCardInfo currHiddenCard;
            for (Iterator<HiddenCardInfo> hiddenCardInfoIterator = hiddenCards.iterator();
                 hiddenCardInfoIterator.hasNext(); ) {
                currHiddenCard = hiddenCardInfoIterator.next();
                currHiddenCards.add(
                        currHiddenCard.getCardProducer() + "/" + currHiddenCard.getCardType());
            }

            // Determine the difference between the previous hidden card list and the set of newly
            // specified hidden cards.
            HiddenCardInfo prevHiddenCard;
            // Previously hidden entries missing from the new list are reported as shown. For
            // example, previous {A/x, B/y} and new {B/y, C/z} yield only A/x.
            for (Iterator<HiddenCardInfo> hiddenCardInfoIterator = prevHiddenCards.iterator();
                 hiddenCardInfoIterator.hasNext(); ) {
                prevHiddenCard = hiddenCardInfoIterator.next();

                if (!currHiddenCards.contains(prevHiddenCard.getCardProducer() + "/" +
                                              prevHiddenCard.getCardType())) {
                    newlyUnhiddenCards.add(prevHiddenCard);
                }
            }
        }

        // Every entry in the new list is broadcast, not just the newly added ones, and
        // HIDDEN_SETTINGS falls into the ON_HIDE_CARD branch. Unlike hideCard and unhideCard,
        // nothing is queued to the feedback manager.
        notifyCardsHiddenStatusChanged(hiddenCards, HiddenStatus.HIDDEN_SETTINGS);
        notifyCardsHiddenStatusChanged(newlyUnhiddenCards, HiddenStatus.SHOWN);
    }

    /**
     * Explicitly dismisses a list of cards from the device. These cards will subsequently be
     * filtered out if a client explicitly tries to add them back in.
     *
     * @param cards Set of cards to dismiss.
     */
    public synchronized void dismissCards(Card... cards) {
        // The DAO write comes first, then the dirty flag, then evaluate(). The next
        // removeDismissedCards call therefore reloads a set that includes these cards.
        LogUtils.info(this, "Processing dismissCards() invocation. Cards=" +
                            LogUtils.getLogForCards(cards) + ".");

        // Dismiss the card.
        mCardsDao.dismissCards(cards);

        // Set the set of dismissed IDs to dirty.
        mDismissedCardsDirty = true;

        // Re-evaluate the active set of cards to now reflect the newly dismissed cards.
        evaluate();
    }

    public String[] getActiveCards() {
        // Both getJsonCards() reads happen under the lock, so size and contents come from the same
        // deck even if evaluate() swaps it concurrently. The caller gets a new array.
        synchronized (mCardDeckLock) {
            String[] jsonCards = new String[mCardDeck.getJsonCards().size()];
            mCardDeck.getJsonCards().toArray(jsonCards);
            return jsonCards;
        }
    }

    /**
     * Sends a refresh notification so that other device agents refresh their set of cards.
     */
    private void notifyCardsRefreshed() {
        mBroadcastSender.sendRefreshNotification();
    }

    /**
     * Notifies a set of client device agents that their card set has changed from a hidden
     * perspective.
     *
     * @param cardInfos  Set of card infos to notify the clients of.
     * @param hideStatus HideStatus encapsulating the fact that a card was newly hidden or
     *                   unhidden.
     */
    void notifyCardsHiddenStatusChanged(List<HiddenCardInfo> cardInfos,
                                        HiddenStatus hideStatus) {
        // A null list or null status sends nothing, and so does an empty list.
        if (cardInfos == null || hideStatus == null) {
            LogUtils.warn(this, "Cannot notify clients of status change with null card infos " +
                                "or null status.");
            return;
        }

        String cardProducer;
        String cardType;
        Intent hideCardIntent;
        String intentAction;
        for (HiddenCardInfo cardInfo : cardInfos) {
            cardProducer = cardInfo.getCardProducer();
            cardType = cardInfo.getCardType();

            // Invalid entries are skipped one at a time, and the rest are still broadcast.
            if (cardProducer == null || cardType == null) {
                LogUtils.warn(this, "Cannot notify null producer (or card with null type) [cardInfo=" +
                                    cardInfo + "] of hidden status change.");
                continue;
            }

            // SHOWN and SHOWN_SETTINGS send the unhide action. Every other status, including
            // HIDDEN and HIDDEN_SETTINGS, sends the hide action.
            switch (hideStatus) {
                case SHOWN:
                case SHOWN_SETTINGS: {
                    // Card was successfully removed from the list of hidden cards.
                    intentAction = "com.amazon.pinochle.api.ON_UNHIDE_CARD";
                    break;
                }
                default: {
                    // Card was successfully added to the list of hidden cards.
                    intentAction = "com.amazon.pinochle.api.ON_HIDE_CARD";
                    break;
                }
            }

            hideCardIntent = new Intent(intentAction);
            // The producer ID becomes the intent category and the type travels as the "card_type"
            // extra, so receivers can match on their own producer.
            hideCardIntent.addCategory(cardProducer);
            hideCardIntent.putExtra("card_type", cardType);
            mBroadcastSender.sendBroadcast(hideCardIntent);
        }
    }

    /**
     * Converts a list of cards to their JSON strings.
     *
     * @param cards The cards to convert.
     * @return A string array of card.
     */
    private String[] getCardsAsJSONString(Card[] cards) {
        // The result always has the input's length, and cards must not be null.
        String[] allJsonCards = new String[cards.length];

        for (int i = 0; i < cards.length; i++) {
            try {
                // A card that fails to serialize leaves a null at its index, and the loop carries
                // on with the rest.
                allJsonCards[i] = new ExtTypesHelper().writeCardAsString(cards[i]);
            } catch (ProcessingException e) {
                LogUtils.error(this, "Some cards are hidden but unable to create AllAreHidden cards", e);
            }
        }
        return allJsonCards;
    }

    /**
     * Using cards stored in persistent storage, re-evaluates the cards that should be active on
     * this device.
     */
    void evaluate() {
        // Rebuilds the active deck from scratch on every call. The old deck is replaced, never
        // edited.
        LogUtils.debug(this, "Evaluating the set of active cards.");

        String[] allJsonCards = mCardsDao.readCards();

        // On a failed read the current deck stays in place and no refresh broadcast is sent.
        if (allJsonCards == null) {
            LogUtils.warn(this, "Retrieve null JSON cards from DAO. Cannot evaluate. Taking " +
                                "no action.");
            return;
        }

        // Construct a new deck of cards.
        CardDeck reevaluatedCardDeck = mCardDeckFactory.createNewDeck(allJsonCards);
        // The stored JSON is parsed into a deck only to obtain Card objects for the filters.
        List<Card> deckOfCards = reevaluatedCardDeck.getCards();

        // Now, apply this evaluation method and return the set of active cards.
        List<Card> validatedCards = mCardEvaluator.evaluate(deckOfCards);

        // If all the cards are hidden, add the cards of an AllHiddenCardProducer.
        if (validatedCards.isEmpty() && areAllCardsHidden()) {
            AllHiddenCardProducer allHiddenCardProducer = new AllHiddenCardProducer(mContext);
            Card[] allHiddenCardsProducerCards = allHiddenCardProducer.getCards();
            // Placeholder cards are added only when filtering left nothing and areAllCardsHidden()
            // holds. This requires the list returned by CardEvaluator.evaluate to be mutable.
            validatedCards.addAll(Arrays.asList(allHiddenCardsProducerCards));
        }

        // The new deck is built and assigned inside the lock, so getActiveCards() sees either the
        // old deck or the complete new one.
        Card[] output = new Card[validatedCards.size()];
        validatedCards.toArray(output);
        synchronized (mCardDeckLock) {
            mCardDeck = mCardDeckFactory.createNewDeck(output);
        }

        // A refresh broadcast follows every successful evaluation, even when the active set is
        // unchanged.
        LogUtils.info(this, "Active card set re-evaluated. Cards=" + LogUtils.getLogForCards(output));

        // Now, notify all of the users of this device agent that the cards have been refreshed.
        notifyCardsRefreshed();
    }

    /**
     * Helper method to determine if all of the allowable cards are hidden.
     *
     * @return <tt>true</tt> if all allowable cards are hidden.
     * <tt>false</tt> if there is at least a card that is allowable and is shown.
     */
    private boolean areAllCardsHidden() {
        // A registry item counts as hidden when it has no card settings or matches a hidden
        // (producer, type) entry, and the first item that counts as shown returns false. For
        // example, registry [A/x with settings, B/y without] and hidden [A/x] gives true.
        List<HiddenCardInfo> hiddenCardsList = mCardsDao.getHiddenCards();
        List<LocalCardRegistryItem> allowableCardsList = mCardRegistryManager.getCardRegistryItems();
        boolean isCardHidden = false;

        // An empty registry returns false. With an empty hidden list the inner loop never runs, so
        // the first registry item returns false even if it has no card settings.
        for (LocalCardRegistryItem localCardRegistryItem : allowableCardsList) {
            for (HiddenCardInfo hiddenCardInfo : hiddenCardsList) {
                if ((localCardRegistryItem.getProducerId().equals(hiddenCardInfo.getCardProducer()) &&
                     localCardRegistryItem.getCardType().equals(hiddenCardInfo.getCardType())) ||
                    !localCardRegistryItem.hasCardSettings()) {
                    isCardHidden = true;
                    break;
                }
                // Reset after each non-matching entry, so an item ends as hidden only if some
                // entry matched or it has no settings.
                isCardHidden = false;
            }

            if (!isCardHidden) {
                return isCardHidden;
            }
        }

        return isCardHidden;
    }

    /**
     * Returns the card deck without a defensive copy.
     */
    public CardDeck getCardDeck() {
        // Reads the field without the deck lock. evaluate() assigns a new deck rather than
        // modifying this one.
        return mCardDeck;
    }

    /**
     * Package protected accessor for the device's set of active cards. For testing.
     *
     * @param cardDeck Card deck to reset the member variable.
     */
    void setCardDeck(CardDeck cardDeck) {
        // A deck set here is overwritten by the next evaluate().
        mCardDeck = cardDeck;
    }

    /**
     * Find the set of cards that should be dismissed. Filter these cards out and return the cards
     * that are live on the device.
     */
    private synchronized Card[] removeDismissedCards(Card[] dirtyCards) {
        // Null or empty input is returned as the same reference.
        if (dirtyCards == null || dirtyCards.length == 0) {
            return dirtyCards;
        }
        // When nothing is dismissed, or no input card is dismissed, the input array itself is
        // returned, not a copy.
        Card[] cleanedCards = dirtyCards;
        Set<String> dismissedCardIds = getDismissedCards();
        if (!dismissedCardIds.isEmpty()) {
            // Only remove dismissed cards if they have been previously dismissed.
            int[] survivingIndexes = new int[dirtyCards.length];
            int survivingIndexCount = 0;

            String dismissedIdentifier;
            for (int i = 0; i < dirtyCards.length; i++) {
                // The identifier is built by the DAO from producer, type and card ID, so it has
                // the same form as the cached set.
                dismissedIdentifier = mCardsDao.getDismissedCardIdentifier(dirtyCards[i].getProducer(),
                                                                           dirtyCards[i].getType(),
                                                                           dirtyCards[i].getCardId());
                if (!dismissedCardIds.contains(dismissedIdentifier)) {
                    // Add this index to the array that will be copied out.
                    survivingIndexes[survivingIndexCount++] = i;
                }
            }

            // Determine if any cards have been deleted.
            if (survivingIndexCount != dirtyCards.length) {
                // Now, filter out the dismissed cards.
                cleanedCards = new Card[survivingIndexCount];
                // The copy keeps the surviving cards in their original order.
                for (int i = 0; i < survivingIndexCount; i++) {
                    cleanedCards[i] = dirtyCards[survivingIndexes[i]];
                }
            }
        }

        return cleanedCards;
    }

    /**
     * Returns the set of currently dismissed card identifiers. The set is reloaded from storage
     * when it is marked dirty; on failure the last known good set is returned.
     *
     * @return Set of dismissed card identifiers.
     */
    private synchronized Set<String> getDismissedCards() {
        // The flag is cleared only after a successful load. On null the old set is kept and the
        // flag stays set, so the next call retries. If the very first load fails, the old set is
        // the initial empty one and no cards are filtered.
        if (mDismissedCardsDirty) {
            Set<String> dismissedCardsIds = mCardsDao.getDismissedCardsIdentifiers();
            if (dismissedCardsIds != null) {
                mDismissedCardsDirty = false;
                mDismissedCards = dismissedCardsIds;
            }
            else {
                LogUtils.error(this, "Failed to fetch dismissed cards so falling back to last known good set");
            }
        }
        return mDismissedCards;
    }
}
