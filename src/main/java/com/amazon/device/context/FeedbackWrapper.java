/*
 * Carries a model Feedback and its card JSON across an Android Parcel. The card becomes JSON once,
 * at construction. The feedback stays an object and is serialized through ModelTypesHelper only
 * when it is written. Failures to serialize or read either value are swallowed and become null,
 * not errors.
 */
package com.amazon.device.context;

import android.os.Parcel;
import android.os.Parcelable;

import com.amazon.device.context.card.Card;
import com.amazon.pinochle.model.common.Feedback;

/**
 * A feedback and the card it was given on, as a client hands them to the device agent. The
 * parcel holds the feedback JSON, then the card JSON.
 */
public class FeedbackWrapper implements Parcelable {

    private final Feedback mFeedback;

    private final String mCard;

    public FeedbackWrapper(Feedback feedback, Card card) {
        // A null card and a card that fails to serialize both leave the card JSON null.
        this(feedback, writeCard(card));
    }

    public FeedbackWrapper(Feedback feedback, String cardJson) {
        mFeedback = feedback;
        mCard = cardJson;
    }

    private static String writeCard(Card card) {
        try {
            return new ExtTypesHelper().writeCardAsString(card);
        } catch (ProcessingException e) {
            return null;
        }
    }

    public Feedback getFeedbackObject() {
        return mFeedback;
    }

    /**
     * @return the card's JSON, or null when the feedback has no card.
     */
    public String getCard() {
        return mCard;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        try {
            // A null feedback and one that fails to serialize are both written as a null string.
            // The slot is kept either way, so the card string after it still lines up.
            dest.writeString(mFeedback == null ? null : new ModelTypesHelper().writeFeedbackAsString(mFeedback));
        } catch (ProcessingException e) {
            dest.writeString(null);
        }
        dest.writeString(mCard);
    }

    public static final Creator<FeedbackWrapper> CREATOR = new Creator<FeedbackWrapper>() {
        @Override
        public FeedbackWrapper createFromParcel(Parcel source) {
            // Reads must follow the write order, feedback first and card second. Swapping them
            // would give each value to the wrong field.
            String feedbackJson = source.readString();
            Feedback feedback = null;
            try {
                // A null string skips parsing, and a feedback that cannot be read becomes null, so
                // a wrapper is always returned.
                feedback = feedbackJson == null ? null : new ModelTypesHelper().readFeedback(feedbackJson);
            } catch (ProcessingException e) {
                feedback = null;
            }
            return new FeedbackWrapper(feedback, source.readString());
        }

        @Override
        public FeedbackWrapper[] newArray(int size) {
            return new FeedbackWrapper[size];
        }
    };
}
