package com.amazon.pinochle.api;

import android.os.Parcel;
import android.os.Parcelable;

import com.amazon.device.context.ExtTypesHelper;
import com.amazon.device.context.ProcessingException;
import com.amazon.device.context.card.Card;

/**
 * Feedback on a card as the first card clients sent it; FeedbackFactory turns it into model
 * feedback.
 */
public class CardFeedback implements Parcelable {

    /**
     * The kinds of legacy feedback. Their names are stored in the legacy feedback table.
     */
    public enum FeedbackType {
        DISMISSAL, CLICKTHROUGH, IMPRESSION, SESSION, USEFULNESS
    }

    private final FeedbackType mFeedbackType;
    private final Card mCard;
    private final Long mTimestamp;
    private final Integer mPosition;
    private final String mSessionId;
    private String mTapTarget;
    private Integer mScore;
    private Integer mStartCardCount;
    private Integer mEndCardCount;
    private Long mDuration;
    private String mExitReason;
    private String mCardOrigin;

    private CardFeedback(FeedbackType feedbackType, Card card, Long timestamp, Integer position, String sessionId) {
        mFeedbackType = feedbackType;
        mCard = card;
        mTimestamp = timestamp;
        mPosition = position;
        mSessionId = sessionId;
    }

    public static CardFeedback newDismissFeedback(Card card, Long timestamp, Integer position, String sessionId) {
        return new CardFeedback(FeedbackType.DISMISSAL, card, timestamp, position, sessionId);
    }

    public static CardFeedback newClickthroughsFeedback(Card card, Long timestamp, Integer position,
            String sessionId, String tapTarget) {
        CardFeedback feedback = new CardFeedback(FeedbackType.CLICKTHROUGH, card, timestamp, position, sessionId);
        feedback.mTapTarget = tapTarget;
        return feedback;
    }

    public static CardFeedback newImpressionsFeedback(Card card, Long timestamp, Integer position, String sessionId) {
        return new CardFeedback(FeedbackType.IMPRESSION, card, timestamp, position, sessionId);
    }

    public static CardFeedback newSessionFeedback(Integer startCardCount, Integer endCardCount, Long timestamp,
            String sessionId, Long duration, String exitReason) {
        CardFeedback feedback = new CardFeedback(FeedbackType.SESSION, null, timestamp, null, sessionId);
        feedback.mStartCardCount = startCardCount;
        feedback.mEndCardCount = endCardCount;
        feedback.mDuration = duration;
        feedback.mExitReason = exitReason;
        return feedback;
    }

    public static CardFeedback newUsefulnessFeedback(Card card, Long timestamp, Integer position,
            String sessionId, Integer score) {
        CardFeedback feedback = new CardFeedback(FeedbackType.USEFULNESS, card, timestamp, position, sessionId);
        feedback.mScore = score;
        return feedback;
    }

    public FeedbackType getFeedbackType() {
        return mFeedbackType;
    }

    public Card getCard() {
        return mCard;
    }

    public Long getTimestamp() {
        return mTimestamp;
    }

    public Integer getPosition() {
        return mPosition;
    }

    public String getSessionId() {
        return mSessionId;
    }

    public String getTapTarget() {
        return mTapTarget;
    }

    public Integer getScore() {
        return mScore;
    }

    public Integer getStartCardCount() {
        return mStartCardCount;
    }

    public Integer getEndCardCount() {
        return mEndCardCount;
    }

    public Long getDuration() {
        return mDuration;
    }

    public String getExitReason() {
        return mExitReason;
    }

    public String getCardOrigin() {
        return mCardOrigin;
    }

    public void setCardOrigin(String cardOrigin) {
        mCardOrigin = cardOrigin;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(mFeedbackType.name());
        try {
            dest.writeString(new ExtTypesHelper().writeCardAsString(mCard));
        } catch (ProcessingException e) {
            dest.writeString(null);
        }
        dest.writeValue(mTimestamp);
        dest.writeValue(mPosition);
        dest.writeString(mSessionId);
        dest.writeString(mTapTarget);
        dest.writeValue(mScore);
        dest.writeValue(mStartCardCount);
        dest.writeValue(mEndCardCount);
        dest.writeValue(mDuration);
        dest.writeString(mExitReason);
        dest.writeString(mCardOrigin);
    }

    public static final Creator<CardFeedback> CREATOR = new Creator<CardFeedback>() {
        @Override
        public CardFeedback createFromParcel(Parcel source) {
            FeedbackType type = FeedbackType.valueOf(source.readString());
            String cardJson = source.readString();
            Card card = null;
            try {
                card = cardJson == null ? null : new ExtTypesHelper().readCard(cardJson);
            } catch (ProcessingException e) {
                card = null;
            }
            ClassLoader loader = CardFeedback.class.getClassLoader();
            CardFeedback feedback = new CardFeedback(type, card, (Long) source.readValue(loader),
                    (Integer) source.readValue(loader), source.readString());
            feedback.mTapTarget = source.readString();
            feedback.mScore = (Integer) source.readValue(loader);
            feedback.mStartCardCount = (Integer) source.readValue(loader);
            feedback.mEndCardCount = (Integer) source.readValue(loader);
            feedback.mDuration = (Long) source.readValue(loader);
            feedback.mExitReason = source.readString();
            feedback.mCardOrigin = source.readString();
            return feedback;
        }

        @Override
        public CardFeedback[] newArray(int size) {
            return new CardFeedback[size];
        }
    };
}
