/*
 * A Feedback subtype with no fields of its own that records a card being shown, compared and
 * hashed purely by its Feedback part. compareTo places any other Feedback subtype ahead of it, and
 * a null argument after it.
 */
package com.amazon.pinochle.model.common;

import com.amazon.coral.annotation.Documentation;
import com.amazon.coral.annotation.Shape;
import com.amazon.coral.annotation.Wrapper;
import com.amazon.coral.annotation.XmlName;
import com.amazon.coral.annotation.XmlNamespace;

/**
 * A card was shown to the customer.
 */
@Documentation("A card was shown to the customer.")
@Shape
@Wrapper
@XmlName("ImpressionFeedback")
@XmlNamespace("http://models.example/coral/com.amazon.pinochle.model.common/")
public class ImpressionFeedback extends Feedback {
    @Override
    public int hashCode() {
        // 31 is ModelValues.hash() of no fields (1) times 31, the same combination the subtypes
        // with fields use.
        return 31 + super.hashCode();
    }

    @Override
    public boolean equals(Object obj) {
        return obj == this || (obj instanceof ImpressionFeedback && compareTo((ImpressionFeedback) obj) == 0);
    }

    @Override
    public int compareTo(Feedback other) {
        if (other == null) {
            return -1;
        }
        if (other == this) {
            return 0;
        }
        if (!(other instanceof ImpressionFeedback)) {
            // Any other Feedback subtype sorts first.
            return 1;
        }
        // Two impressions order exactly as their Feedback parts do.
        return super.compareTo(other);
    }
}
