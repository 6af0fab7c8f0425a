/*
 * Generic holder pairing a list of messages to show with a count of further messages left out of
 * that list, plus a checkpoint value. The two-argument constructor sets the checkpoint to -1.
 * Equality and hashing cover all three fields, with the list compared by content and null handled
 * on both sides.
 */
package com.amazon.pinochle.deviceagent.producers.datasource;

import java.util.List;

/**
 * Representation of missed messages that need to be presented to the user.
 */
public class MissedMessages<T> {

    /**
     * List of displayable messages.
     */
    private final List<T> mDisplayableMessages;

    /** Count of further messages; see {@link #hasMoreMessages()}. */
    private final int mMoreMessagesCount;

    /**
     * Set to -1 by the two-argument constructor; the three-argument constructor keeps whatever
     * value it is given.
     */
    private final long mCheckpoint;

    public MissedMessages(List<T> displayableMessages, int moreMessagesCount) {
        this(displayableMessages, moreMessagesCount, -1l);
    }

    public MissedMessages(List<T> displayableMessages, int moreMessagesCount, long checkpoint) {
        super();
        mDisplayableMessages = displayableMessages;
        mMoreMessagesCount = moreMessagesCount;
        mCheckpoint = checkpoint;
    }

    public List<T> getMissedMessages() {
        return mDisplayableMessages;
    }

    public int getMoreMessagesCount() {
        return mMoreMessagesCount;
    }

    /**
     * Only a positive count counts as more; zero or a negative count returns false.
     */
    public boolean hasMoreMessages() {
        return getMoreMessagesCount() > 0;
    }

    public long getCheckpoint() {
        return mCheckpoint;
    }

    @Override
    public boolean equals(Object otherObject) {
        if (this == otherObject) {
            return true;
        }
        if (otherObject == null) {
            return false;
        }
        if (!(otherObject instanceof MissedMessages<?>)) {
            return false;
        }

        // The cast is unchecked, but only the getters and List.equals are used, so the element
        // type T plays no part.
        MissedMessages<T> otherMissedMessages = (MissedMessages<T>) otherObject;
        // Two null lists match, and a null list never equals a non-null one.
        boolean missedMessagesEqual = mDisplayableMessages != null?
                mDisplayableMessages.equals(otherMissedMessages.getMissedMessages()) :
                    otherMissedMessages.getMissedMessages() == null;
        if (!missedMessagesEqual) {
            return false;
        }
        if (mMoreMessagesCount != otherMissedMessages.getMoreMessagesCount()) {
            return false;
        }
        if (mCheckpoint != otherMissedMessages.getCheckpoint()) {
            return false;
        }
        return true;
    }
    @Override
    public int hashCode() {
        int result = 0;
        result = result +
                (mDisplayableMessages != null ? mDisplayableMessages.hashCode() : 0);
        result = result * 29 + mMoreMessagesCount;
        // Example: a null list, count 3 and checkpoint -1 give 0, then 3, then 3*29 plus
        // Long.hashCode(-1), which is 0, for 87.
        result = result * 29 + Long.valueOf(mCheckpoint).hashCode();
        return result;
    }

    @Override
    public String toString() {
        return "MissedMessages [mDisplayableMessages=" + mDisplayableMessages
                + ", mMoreMessagesCount=" + mMoreMessagesCount
                + ", mCheckpoint=" + mCheckpoint
                + "]";
    }
}
