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
    @Override
    public int hashCode() {
        return 31 + super.hashCode();
    }

    @Override
    public boolean equals(Object obj) {
        return obj == this || (obj instanceof SessionFeedback && compareTo((SessionFeedback) obj) == 0);
    }

    @Override
    public int compareTo(Feedback other) {
        if (other == null) {
            return -1;
        }
        if (other == this) {
            return 0;
        }
        if (!(other instanceof SessionFeedback)) {
            // Any other Feedback subtype sorts first.
            return 1;
        }
        return super.compareTo(other);
    }
}
