/*
 * Immutable record of a card's source, priority, producer ID, card ID, type, creation time and
 * expiry time. The constructor is private, so instances come only from the nested Builder. The
 * Builder defaults strings to empty, times to -1 and priority to 0, so a field is null only if a
 * caller passes null. equals and hashCode use all seven fields and accept null strings, so
 * instances can serve as map keys or set members.
 */
package com.amazon.pinochle.deviceagent.card;

/**
 * Class representing some metadata about a card from the perspective of the device agent.
 */
public class CardMetadata {

    /**
     * Source of the card.
     */
    private final String mSource;

    /**
     * Priority of the card.
     */
    private final int mPriority;

    /**
     * Producer ID of the card.
     */
    private final String mProducerId;

    /**
     * ID of the card.
     */
    private final String mCardId;

    /**
     * Type of the card.
     */
    private final String mCardType;

    /**
     * Creation time of the card. -1 if not set.
     */
    private final long mCreated;

    /**
     * Expiry time of the card. -1 if not set.
     */
    private final long mExpires;

    /**
     * Default value to be used for string values if they are not set.
     */
    private static final String EMPTY = "";

    /**
     * Default value to be used for time values if they have not been set.
     */
    private static final long NO_TIME = -1;

    /**
     * Builder.build is the only caller and passes its fields in this order.
     */
    private CardMetadata(final String source,
                         final int priority,
                         final String producerId,
                         final String cardId,
                         final String cardType,
                         final long created,
                         final long expires) {
        mSource = source;
        mPriority = priority;
        mProducerId = producerId;
        mCardId = cardId;
        mCardType = cardType;
        mCreated = created;
        mExpires = expires;
    }

    public String getSource() {
        return mSource;
    }

    public int getPriority() {
        return mPriority;
    }

    public String getProducerId() {
        return mProducerId;
    }

    public String getCardId() {
        return mCardId;
    }

    public String getCardType() {
        return mCardType;
    }

    public long getCreated() {
        return mCreated;
    }

    public long getExpires() {
        return mExpires;
    }

    @Override
    public String toString() {
        return "CardMetadata{" + "source='" + mSource + '\'' + ", priority=" + mPriority + ", producerId='" + mProducerId + '\'' + ", cardId='" + mCardId + '\'' + ", cardType='" + mCardType + '\'' + ", created=" + mCreated + ", expires=" + mExpires + '}';
    }

    @Override
    public boolean equals(final Object o) {
        if (this == o) {
            return true;
        }
        // The exact-class check means a subclass instance never equals a CardMetadata instance,
        // which keeps equals symmetric.
        if (o == null || getClass() != o.getClass()) {
            return false;
        }

        final CardMetadata that = (CardMetadata) o;

        if (mCreated != that.mCreated) {
            return false;
        }
        if (mExpires != that.mExpires) {
            return false;
        }
        if (mPriority != that.mPriority) {
            return false;
        }
        // This check and the three below treat two nulls as equal and null against non-null as
        // unequal.
        if (mCardId != null ? !mCardId.equals(that.mCardId) : that.mCardId != null) {
            return false;
        }
        if (mCardType != null ? !mCardType.equals(that.mCardType) : that.mCardType != null) {
            return false;
        }
        if (mProducerId != null ? !mProducerId.equals(that.mProducerId) : that.mProducerId != null) {
            return false;
        }
        if (mSource != null ? !mSource.equals(that.mSource) : that.mSource != null) {
            return false;
        }

        return true;
    }

    @Override
    public int hashCode() {
        // Fields are combined with the usual multiplier of 31, and null strings count as 0.
        int result = mSource != null ? mSource.hashCode() : 0;
        result = 31 * result + mPriority;
        result = 31 * result + (mProducerId != null ? mProducerId.hashCode() : 0);
        result = 31 * result + (mCardId != null ? mCardId.hashCode() : 0);
        result = 31 * result + (mCardType != null ? mCardType.hashCode() : 0);
        // Folds the 64-bit time into 32 bits by XORing its high and low halves; for created = 1L
        // << 32 this gives (int) 0x100000001 = 1.
        result = 31 * result + (int) (mCreated ^ (mCreated >>> 32));
        result = 31 * result + (int) (mExpires ^ (mExpires >>> 32));
        return result;
    }

    /**
     * Each with method overwrites one field and returns the same builder for chaining. build can
     * be called again and returns a new instance holding the current values each time.
     */
    public static class Builder {
        private String source = EMPTY;
        /**
         * No initializer, so priority defaults to 0.
         */
        private int priority;
        private String producerId = EMPTY;
        private String cardId = EMPTY;
        private String cardType = EMPTY;
        /**
         * -1 marks an unset time, so a caller who passes -1 on purpose cannot be told apart from
         * one who never set the time.
         */
        private long created = NO_TIME;
        private long expires = NO_TIME;

        /**
         * Passing null replaces the empty default with null, which equals, hashCode and toString
         * all accept.
         */
        public Builder withSource(final String source) {
            this.source = source;
            return this;
        }

        public Builder withPriority(final int priority) {
            this.priority = priority;
            return this;
        }

        public Builder withProducerId(final String producerId) {
            this.producerId = producerId;
            return this;
        }

        public Builder withCardId(final String cardId) {
            this.cardId = cardId;
            return this;
        }

        public Builder withCardType(final String cardType) {
            this.cardType = cardType;
            return this;
        }

        public Builder withCreated(final long created) {
            this.created = created;
            return this;
        }

        public Builder withExpires(final long expires) {
            this.expires = expires;
            return this;
        }

        public CardMetadata build() {
            return new CardMetadata(source, priority, producerId, cardId, cardType, created, expires);
        }
    }
}
