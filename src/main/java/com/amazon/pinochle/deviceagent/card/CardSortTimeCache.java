package com.amazon.pinochle.deviceagent.card;

import com.amazon.device.context.card.Card;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Cache to keep track of the sort time of cards, kept per producer in a bounded LRU map.
 */
public class CardSortTimeCache {
    /**
     * Each producer gets its own LRU map, so one busy producer cannot push out the sort times of
     * another. Past this many cards, the least recently used card of that producer loses its
     * stored time.
     */
    private static final int MAX_ENTRIES_PER_PRODUCER = 50;

    private final HashMap<String, LRUCache<String, Long>> mCreateTimeByProducerMap;
    private final int mMaxEntriesPerProducer;

    public CardSortTimeCache() {
        this(MAX_ENTRIES_PER_PRODUCER);
    }

    public CardSortTimeCache(int maxEntriesPerProducer) {
        mCreateTimeByProducerMap = new HashMap<>();
        mMaxEntriesPerProducer = maxEntriesPerProducer;
    }

    /**
     * Set the sort time to the passed in value if there is no existing sortTime for this card.
     *
     * @param producer Producer of the card
     * @param cardType Card type of the card
     * @param cardId Card id of the card
     * @param sortTime Sort time to store
     * @return sortTime of the card (which may be different from the passed in sort time)
     */
    public synchronized long setSortTimeIfMissing(String producer, String cardType, String cardId,
                                                  long sortTime) {
        LRUCache<String, Long> producerMap = mCreateTimeByProducerMap.get(producer);
        if (producerMap == null) {
            // Producer maps are created on first write and are never removed, so the outer map
            // grows with the number of distinct producers.
            producerMap = new LRUCache<>(mMaxEntriesPerProducer);
            mCreateTimeByProducerMap.put(producer, producerMap);
        }

        String identifier = getCardIdentifier(cardType, cardId);
        Long currSortTime = producerMap.get(identifier);
        // Only the first sort time for a card sticks. If 100 is stored and a later call passes
        // 250, the call returns 100. The get also refreshes the entry's place in access order.
        if (currSortTime == null) {
            currSortTime = sortTime;
            producerMap.put(identifier, currSortTime);
        }

        return currSortTime;
    }

    /**
     * Set the sort time of the card to be specified sort time.
     *
     * @param producer Producer of the card
     * @param cardType Card type of the card
     * @param cardId Card id of the card
     * @param sortTime Sort time to set for the card
     */
    public synchronized void setSortTime(String producer, String cardType, String cardId,
                                          long sortTime) {
        LRUCache<String, Long> producerMap = mCreateTimeByProducerMap.get(producer);
        if (producerMap == null) {
            producerMap = new LRUCache<>(mMaxEntriesPerProducer);
            mCreateTimeByProducerMap.put(producer, producerMap);
        }

        String identifier = getCardIdentifier(cardType, cardId);
        // Overwrites any stored value, unlike setSortTimeIfMissing, and counts as a use for LRU
        // eviction.
        producerMap.put(identifier, sortTime);
    }

    /**
     * Remove the sort time of the card
     *
     * @param card Card whose sort time will be removed
     */
    public synchronized void removeSortTime(Card card) {
        LRUCache<String, Long> producerMap = mCreateTimeByProducerMap.get(card.getProducer());
        if (producerMap != null) {
            String identifier = getCardIdentifier(card.getType(), card.getCardId());
            producerMap.remove(identifier);
        }
    }

    /**
     * Flush out the cache
     */
    public synchronized void clear() {
        mCreateTimeByProducerMap.clear();
    }

    private String getCardIdentifier(String cardType, String cardId) {
        StringBuilder identifierBuilder = new StringBuilder(cardType);
        // The producer is not part of this key because the outer map already separates producers.
        identifierBuilder.append("/").append(cardId);
        return identifierBuilder.toString();
    }

    // Extend LinkedHashMap to expire entries based on an eviction policy.
    private class LRUCache<K,V> extends LinkedHashMap<K,V> {
        // Default LinkedHashMap values
        private static final int DEFAULT_INITIAL_CAPACITY = 10;
        private static final float DEFAULT_LOAD_FACTOR = 0.75f;
        /**
         * Access order makes get() as well as put() move an entry to the newest end, so eviction
         * drops the least recently touched card, not the first one inserted.
         */
        private static final boolean DEFAULT_ACCESS_ORDER = true;

        // Max number of entries
        private final int mMaxEntries;

        public LRUCache(int maxEntries) {
            this(DEFAULT_INITIAL_CAPACITY, DEFAULT_LOAD_FACTOR, DEFAULT_ACCESS_ORDER, maxEntries);
        }

        public LRUCache(int initialCapacity, int maxEntries) {
            this(initialCapacity, DEFAULT_LOAD_FACTOR, DEFAULT_ACCESS_ORDER, maxEntries);
        }

        public LRUCache(int initialCapacity, float loadFactor, int maxEntries) {
            this(initialCapacity, loadFactor, DEFAULT_ACCESS_ORDER, maxEntries);
        }

        public LRUCache(int initialCapacity, float loadFactor, boolean accessOrder, int maxEntries) {
            super(initialCapacity, loadFactor, accessOrder);
            mMaxEntries = maxEntries;
        }

        @Override
        protected boolean removeEldestEntry(Map.Entry<K, V> eldest) {
            // LinkedHashMap calls this after every insert, and true removes the eldest entry. With
            // a limit of 50, the 51st distinct card evicts one, so size never stays above the
            // limit.
            return size() > mMaxEntries;
        }
    }
}
