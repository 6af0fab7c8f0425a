/*
 * Converts a legacy CardFeedback into the matching model Feedback subclass, and derives the card
 * metadata feedback that goes with a feedback. The conversion chooses the subclass from the
 * feedback type and copies that type's own fields. It then fills the fields every feedback shares:
 * request id, user data, GMT and local time, session, position and origin. newCardMetadataFeedback
 * copies those shared identifiers from a feedback that is already built.
 */
package com.amazon.device.context;

import com.amazon.device.context.card.Card;
import com.amazon.pinochle.api.CardFeedback;
import com.amazon.pinochle.model.common.CardMetadataFeedback;
import com.amazon.pinochle.model.common.ClickthroughFeedback;
import com.amazon.pinochle.model.common.DismissalFeedback;
import com.amazon.pinochle.model.common.Feedback;
import com.amazon.pinochle.model.common.ImpressionFeedback;
import com.amazon.pinochle.model.common.SessionFeedback;
import com.amazon.pinochle.model.common.UsefulnessFeedback;

import java.util.TimeZone;
import java.util.UUID;

/**
 * Makes model feedback: from the legacy client objects, and the card metadata that goes with a
 * feedback.
 */
public class FeedbackFactory {

    public Feedback createFeedbackObjectFromLegacyObject(CardFeedback legacy) {
        final Feedback feedback;
        // A null legacy object or a null feedback type throws NullPointerException here. Any type
        // other than the four named ones, session included, becomes a SessionFeedback.
        switch (legacy.getFeedbackType()) {
            case DISMISSAL:
                feedback = new DismissalFeedback();
                break;
            case CLICKTHROUGH:
                ClickthroughFeedback clickthrough = new ClickthroughFeedback();
                clickthrough.setTapTarget(legacy.getTapTarget());
                feedback = clickthrough;
                break;
            case IMPRESSION:
                feedback = new ImpressionFeedback();
                break;
            case USEFULNESS:
                UsefulnessFeedback usefulness = new UsefulnessFeedback();
                usefulness.setScore(legacy.getScore());
                feedback = usefulness;
                break;
            default:
                SessionFeedback session = new SessionFeedback();
                session.setStartCardCount(legacy.getStartCardCount());
                session.setEndCardCount(legacy.getEndCardCount());
                session.setDuration(legacy.getDuration());
                session.setExitReason(legacy.getExitReason());
                feedback = session;
                break;
        }
        final Card card = legacy.getCard();
        // A session has no card, but every stored feedback needs a request id.
        feedback.setRequestId(card == null || card.getRequestId() == null
                ? UUID.randomUUID().toString() : card.getRequestId());
        // User data is copied only when there is a card; otherwise it stays unset.
        if (card != null) {
            feedback.setUserData(card.getUserData());
        }
        // When the legacy object has no timestamp, the current time in epoch milliseconds is used.
        final long timestamp = legacy.getTimestamp() == null ? System.currentTimeMillis() : legacy.getTimestamp();
        feedback.setGmtTime(timestamp);
        // Local time is the GMT value shifted by the default zone's offset at that instant,
        // daylight saving included. For example, 1,000,000 ms in a zone at UTC+2 gives 1,000,000 +
        // 7,200,000 = 8,200,000.
        feedback.setLocalTime(timestamp + TimeZone.getDefault().getOffset(timestamp));
        feedback.setSessionId(legacy.getSessionId());
        feedback.setPosition(legacy.getPosition());
        feedback.setCardOrigin(legacy.getCardOrigin());
        return feedback;
    }

    /**
     * The card JSON is stored as given, without parsing. Customer and device ids come from the
     * source, and createFeedbackObjectFromLegacyObject never sets them, so they must be set on the
     * source before this call to appear here.
     */
    public Feedback newCardMetadataFeedback(Feedback source, String cardJson) {
        CardMetadataFeedback metadata = new CardMetadataFeedback();
        metadata.setCard(cardJson);
        metadata.setRequestId(source.getRequestId());
        metadata.setSessionId(source.getSessionId());
        metadata.setGmtTime(source.getGmtTime());
        metadata.setLocalTime(source.getLocalTime());
        metadata.setCustomerId(source.getCustomerId());
        metadata.setDeviceId(source.getDeviceId());
        metadata.setCardOrigin(source.getCardOrigin());
        return metadata;
    }
}
