/*
 * A Feedback subtype describing one session: the card counts at start and end, a duration and an
 * exit reason. compareTo orders by start count, end count, duration and exit reason in that order,
 * and defers to Feedback only when all four tie. hashCode combines the same four fields with the
 * Feedback hash, and equals means compareTo returns 0. All fields are boxed, so each may be unset.
 */
package com.amazon.pinochle.model.common;

import com.amazon.coral.annotation.Documentation;
import com.amazon.coral.annotation.Shape;
import com.amazon.coral.annotation.Wrapper;
import com.amazon.coral.annotation.XmlName;
import com.amazon.coral.annotation.XmlNamespace;

/**
 * A session of the customer with the cards.
 */
@Documentation("A session of the customer with the cards.")
@Shape
@Wrapper
@XmlName("SessionFeedback")
@XmlNamespace("http://models.example/coral/com.amazon.pinochle.model.common/")
public class SessionFeedback extends Feedback {
    /**
     * Null means unset and sorts before any count.
     */
    private Integer startCardCount;

    private Integer endCardCount;

    /**
     * Stored as given; nothing here sets its unit.
     */
    private Long duration;

    private String exitReason;

    public Integer getStartCardCount() {
        return startCardCount;
    }

    public void setStartCardCount(Integer startCardCount) {
        this.startCardCount = startCardCount;
    }

    public Integer getEndCardCount() {
        return endCardCount;
    }

    public void setEndCardCount(Integer endCardCount) {
        this.endCardCount = endCardCount;
    }

    public Long getDuration() {
        return duration;
    }

    public void setDuration(Long duration) {
        this.duration = duration;
    }

    public String getExitReason() {
        return exitReason;
    }

    public void setExitReason(String exitReason) {
        this.exitReason = exitReason;
    }

    @Override
    public int hashCode() {
        // Example: counts 5 and 3, with a null duration and reason, give (1 + 5 + 3) * 31 = 279
        // plus the Feedback hash.
        return ModelValues.hash(getStartCardCount(), getEndCardCount(), getDuration(), getExitReason()) * 31 + super.hashCode();
    }

    @Override
    public boolean equals(Object obj) {
        return obj == this || (obj instanceof SessionFeedback && compareTo((SessionFeedback) obj) == 0);
    }

    @Override
    public int compareTo(Feedback other) {
        if (other == null) {
            // A null argument makes this session sort first.
            return -1;
        }
        if (other == this) {
            return 0;
        }
        if (!(other instanceof SessionFeedback)) {
            // Any other Feedback subtype sorts first.
            return 1;
        }
        SessionFeedback that = (SessionFeedback) other;
        // The start count comes first: a session that starts with 5 cards sorts before one that
        // starts with 7, whatever their durations.
        int result = ModelValues.compare(new Object[] {getStartCardCount(), getEndCardCount(), getDuration(), getExitReason()},
                new Object[] {that.getStartCardCount(), that.getEndCardCount(), that.getDuration(), that.getExitReason()});
        return result != 0 ? result : super.compareTo(other);
    }
}
