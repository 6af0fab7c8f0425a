/*
 * A Feedback subtype that records a tap, holding the tapped target as a string. compareTo orders
 * by tap target first and hands ties to Feedback's comparison. equals means compareTo returns 0,
 * and hashCode combines the same field with the Feedback hash.
 */
package com.amazon.pinochle.model.common;

import com.amazon.coral.annotation.Documentation;
import com.amazon.coral.annotation.Shape;
import com.amazon.coral.annotation.Wrapper;
import com.amazon.coral.annotation.XmlName;
import com.amazon.coral.annotation.XmlNamespace;

/**
 * The customer tapped a card.
 */
@Documentation("The customer tapped a card.")
@Shape
@Wrapper
@XmlName("ClickthroughFeedback")
@XmlNamespace("http://models.example/coral/com.amazon.pinochle.model.common/")
public class ClickthroughFeedback extends Feedback {
    private String tapTarget;

    public String getTapTarget() {
        return tapTarget;
    }

    public void setTapTarget(String tapTarget) {
        this.tapTarget = tapTarget;
    }

    @Override
    public int hashCode() {
        // A null target gives ModelValues.hash(null) = 1, so the result becomes 31 plus the
        // Feedback hash.
        return ModelValues.hash(getTapTarget()) * 31 + super.hashCode();
    }

    @Override
    public boolean equals(Object obj) {
        return obj == this || (obj instanceof ClickthroughFeedback && compareTo((ClickthroughFeedback) obj) == 0);
    }

    @Override
    public int compareTo(Feedback other) {
        // A null argument makes this instance sort first.
        if (other == null) {
            return -1;
        }
        if (other == this) {
            return 0;
        }
        if (!(other instanceof ClickthroughFeedback)) {
            // Any other Feedback subtype sorts first.
            return 1;
        }
        ClickthroughFeedback that = (ClickthroughFeedback) other;
        // Tap targets compare as strings, with null before non-null; for example, "body" sorts
        // before "button" because 'o' comes before 'u'.
        int result = ModelValues.compare(new Object[] {getTapTarget()},
                new Object[] {that.getTapTarget()});
        // Feedback's comparison decides only between taps with the same target.
        return result != 0 ? result : super.compareTo(other);
    }
}
